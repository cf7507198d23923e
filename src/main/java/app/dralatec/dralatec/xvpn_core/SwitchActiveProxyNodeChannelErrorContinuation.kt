/*
 * Answers a failed switchActiveProxyNodeChannel call with Flutter error "-1" and the exception
 * text, and writes it to the plugin log.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun SwitchActiveProxyNodeChannelErrorContinuation(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "switchActiveProxyNodeChannel is error", e.toString())
    plugin.logWithTag("switchActiveProxyNodeChannel error, error:${e}")
}
