/*
 * Reports a failure to clear the normal-disconnect state to Flutter as error "-1" with the
 * exception text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel.Result

class ClearNormalDisconnectErrorHandler(
    private val result: Result,
    private val plugin: XvpnCorePlugin
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "clearVpnNormalDisconnectState is error", e.toString())
        plugin.logWithTag("clearVpnNormalDisconnectState error, error:$e")
    }
}
