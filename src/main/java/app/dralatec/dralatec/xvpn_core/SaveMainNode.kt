package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.BroadcastSender
import ie.i_2
import ie.j_2

class SaveMainNode(private val call: i_2,private val plugin: XvpnCorePlugin,private val result: j_2.d_2) {
    operator fun invoke() {
        // Throws if the argument is null or not a String; an empty string is still sent.
        val mainNode = call.b as String

        // message code 36 hands the main node to the service
        BroadcastSender.sendToService(
            plugin.getActivity(),
            36,
            mapOf("mainNode" to mainNode)
        )
        result.success(true)
    }
}
