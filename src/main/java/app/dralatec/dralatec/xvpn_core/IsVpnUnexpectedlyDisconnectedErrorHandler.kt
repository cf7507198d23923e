/*
 * Answers a failed isVpnUnexpectedlyDisconnected query with Flutter error -1, carrying the
 * exception string as details, then records the failure in the plugin log.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class IsVpnUnexpectedlyDisconnectedErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "isVpnUnexpectedlyDisconnected is error", e.toString())
        plugin.logWithTag("isVpnUnexpectedlyDisconnected error, error:$e")
    }
}
