/*
 * Turns an extractTxz exception into a Flutter error reply with code "-1" and the exception text,
 * then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun ExtractTxzErrorContinuation(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "extractTxz is error", e.toString())
    plugin.logWithTag("extractTxz error, error:${e}")
}
