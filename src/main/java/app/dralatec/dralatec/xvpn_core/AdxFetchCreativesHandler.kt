/*
 * Passes the call's string argument to Selvefen.adxServiceFetchCreatives and hands whatever it
 * returns to Flutter unchanged as the success value.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import selvefen.Selvefen

class AdxFetchCreativesHandler(
    private val call: MethodCall,
    private val result: Result
) {
    operator fun invoke() {
        val params = call.arguments as String
        val res = Selvefen.adxServiceFetchCreatives(params)
        result.success(res)
    }
}
