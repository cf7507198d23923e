/*
 * Answers a failed switchActiveProxyNodeChannelOnlyFirstOpenApp call with Flutter error "-1" and
 * the exception text, then records it in the plugin log.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun SwitchActiveProxyNodeChannelOnlyFirstOpenAppErrorContinuation(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "switchActiveProxyNodeChannelOnlyFirstOpenApp is error", e.toString())
    plugin.logWithTag("switchActiveProxyNodeChannelOnlyFirstOpenApp error, error:${e}")
}
