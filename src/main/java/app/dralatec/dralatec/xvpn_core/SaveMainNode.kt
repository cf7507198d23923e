/*
 * Forwards the main node string from Flutter to the service by broadcast, then reports true.
 */
package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.BroadcastSender
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SaveMainNode(private val call: MethodCall,private val plugin: XvpnCorePlugin,private val result: MethodChannel.Result) {
    operator fun invoke() {
        // A non-String argument throws ClassCastException here, before any broadcast is sent.
        val mainNode = call.arguments as String

        // message code 36 hands the main node to the service
        BroadcastSender.sendToService(
            plugin.getActivity(),
            36,
            mapOf("mainNode" to mainNode)
        )
        // True only confirms that the broadcast was sent, not that the service has stored the
        // node.
        result.success(true)
    }
}
