/*
 * Reports a failed getProxyNodeChannels call to Flutter as error code -1, with the exception
 * string as details, and logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class GetProxyNodeChannelsErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "getProxyNodeChannels is error", e.toString())
        plugin.logWithTag("getProxyNodeChannels error, error:$e")
    }
}
