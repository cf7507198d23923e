/*
 * Sends a failed apiServiceUpdateConfig back to Flutter as error "-1" with the exception text, and
 * logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun ApiServiceUpdateConfigErrorContinuation(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "apiServiceUpdateConfig is error", e.toString())
    plugin.logWithTag("apiServiceUpdateConfig error, error:${e}")
}
