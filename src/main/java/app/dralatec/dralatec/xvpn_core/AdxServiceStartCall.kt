/*
 * Casts the call's arguments to a String config, passes it to Selvefen.adxServiceStart, then
 * replies true; a failed cast throws before any reply.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class AdxServiceStartCall(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val config = call.arguments as String
        Selvefen.adxServiceStart(config)
        result.success(true)
    }
}
