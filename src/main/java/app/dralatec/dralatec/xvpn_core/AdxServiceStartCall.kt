package app.dralatec.dralatec.xvpn_core

import ie.MethodCall
import ie.MethodChannel
import selvefen.Selvefen

class AdxServiceStartCall(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The arguments must be a String. A failed cast or an SDK throw skips success(true).
        val p = call.arguments as String
        Selvefen.adxServiceStart(p)
        result.success(true)
    }
}
