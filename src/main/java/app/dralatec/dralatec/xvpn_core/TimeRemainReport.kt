/*
 * Sends the remaining time from Flutter to the service with BroadcastSender.sendToService under
 * the key timeRemain, then replies null to the call.
 */
package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.BroadcastSender
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class TimeRemainReport(
    private val call: MethodCall,
    private val plugin: XvpnCorePlugin,
    private val result: MethodChannel.Result
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Throws if arguments is null or not an Int, so neither the broadcast nor the reply
        // happens.
        val timeRemain = call.arguments as Int
        BroadcastSender.sendToService(
            plugin.getActivity(),
            25,
            mapOf("timeRemain" to timeRemain)
        )
        result.success(null)
    }
}
