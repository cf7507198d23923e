/*
 * Answers whether the abnormal-connecting flag is still set, measuring its age with NTP time
 * against the stamp that SaveAdAbnormalConnectingFlag writes.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import app.dralatec.dralatec.vpn.util.MmkvStore
import selvefen.Selvefen

suspend fun IsAdViewingInterrupted(result: MethodChannel.Result) {
    val ntpNow = Selvefen.ntpServiceGetUtcTimeNow()
    val flagTime = MmkvStore.getMmkv().decodeLong("watch_ad_abnormal_connecting_to_disconnect_time")
    // The stored flag expires after 30 minutes
    if (ntpNow - flagTime > 1800000) {
        // The flag and its stamp are removed together, so an expired flag is never reported later.
        MmkvStore.getMmkv().removeValue("watch_ad_abnormal_connecting_to_disconnect")
        MmkvStore.getMmkv().removeValue("watch_ad_abnormal_connecting_to_disconnect_time")
        result.success(false)
        return
    }

    // Inside the window, the answer depends only on whether the key exists, not on its stored
    // value.
    result.success(MmkvStore.getMmkv().containsKey("watch_ad_abnormal_connecting_to_disconnect"))
}
