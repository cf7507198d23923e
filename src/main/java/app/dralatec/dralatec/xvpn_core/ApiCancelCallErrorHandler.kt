/*
 * Reports a failed cancel-call request to Flutter as error "-1" with the exception text, then logs
 * it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel.Result

class ApiCancelCallErrorHandler(
    private val result: Result,
    private val plugin: XvpnCorePlugin
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "apiServiceCancelCallApi is error", e.toString())
        plugin.logWithTag("apiServiceCancelCallApi error, error:$e")
    }
}
