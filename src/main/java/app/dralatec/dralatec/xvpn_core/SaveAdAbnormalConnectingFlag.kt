package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import app.dralatec.dralatec.vpn.util.MmkvStore
import selvefen.Selvefen

/**
 * Answers the stored abnormal-connecting flag, which reads as true when the flag is absent, after
 * stamping the current NTP time.
 */
suspend fun SaveAdAbnormalConnectingFlag(result: MethodChannel.Result) {
    val watchAdAbnormalConnectingToDisconnectFlag =
        MmkvStore.getMmkv().decodeBool("watch_ad_abnormal_connecting_to_disconnect", true)
    val now = Selvefen.ntpServiceGetUtcTimeNow()
    // This stamp starts the 30-minute window that IsAdViewingInterrupted checks.
    MmkvStore.getMmkv().encodeLong("watch_ad_abnormal_connecting_to_disconnect_time", now)
    result.success(watchAdAbnormalConnectingToDisconnectFlag)
}
