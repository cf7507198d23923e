/*
 * Reports a failed getIpInfo to Flutter as error code "-1", with e.toString() as details, then
 * logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class GetIpInfoErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin
) : suspend (Exception) -> Unit {
    override suspend fun invoke(e: Exception) {
        result.error("-1", "getIpInfo is error", e.toString())
        plugin.logWithTag("getIpInfo error, error:$e")
    }
}
