/*
 * Passes the call's string argument to Selvefen's creative-click entry and replies true to Flutter
 * once that call returns.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import selvefen.Selvefen

class AdxCreativeClickHandler(
    private val call: MethodCall,
    private val result: Result
) {
    operator fun invoke() {
        // A non-String argument makes this cast throw, so nothing is forwarded.
        val params = call.arguments as String
        Selvefen.adxServiceOnCreativeClick(params)
        result.success(true)
    }
}
