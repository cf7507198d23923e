/*
 * Passes a header string from Flutter to Selvefen as the global HTTP headers, and answers null on
 * success.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class SetGlobalHttpHeaders(
    private val call: MethodCall,
    private val plugin: XvpnCorePlugin,
    private val result: MethodChannel.Result,
) {
    operator fun invoke() {
        val httpHeader = call.arguments as String
        // An empty string is refused with error -1 before Selvefen is touched, so earlier headers
        // stay in place; any non-empty content is passed on unchecked.
        if (httpHeader.isEmpty()) {
            plugin.logWithTag("set http header fail, httpHeader:$httpHeader")
            result.error("-1", "setHttpHeader params is error", "")
            return
        }
        // A throw from Selvefen here skips both the success reply and the success log.
        Selvefen.setGlobalHttpHeaders(httpHeader)
        result.success(null)
        plugin.logWithTag("set http header success, httpHeader:$httpHeader")
    }
}
