/*
 * Deletes the watch_ad_abnormal_connecting_to_disconnect key and its _time companion from the MMKV
 * store, then answers the Flutter call with null.
 */
package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.MmkvStore
import io.flutter.plugin.common.MethodChannel

class ClearAbnormalConnectingFlags(
    private val result: MethodChannel.Result,
) {
    operator fun invoke() {
        MmkvStore.getMmkv().remove("watch_ad_abnormal_connecting_to_disconnect")
        MmkvStore.getMmkv().remove("watch_ad_abnormal_connecting_to_disconnect_time")
        result.success(null)
    }
}
