/*
 * Replies to Flutter with the Long saved under the VPN start-time key in the store returned by
 * MmkvStore.getMmkv().
 */
package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.MmkvStore
import io.flutter.plugin.common.MethodChannel

class QueryVpnStartTimeCall2(
    private val result: MethodChannel.Result,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val startTime = MmkvStore.getMmkv().getLong("JJ_xvpn_start_time")
        result.success(startTime)
    }
}
