/*
 * Reports a failed keepConnectTask to Flutter as error code "-1", with the exception text as
 * details, then logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class KeepConnectTaskErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin
) : suspend (Exception) -> Unit {
    override suspend fun invoke(e: Exception) {
        result.error("-1", "keepConnectTask is error", "$e")
        plugin.logWithTag("keepConnectTask error, error:$e")
    }
}
