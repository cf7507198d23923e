/*
 * Reports a failed isAdViewingInterrupted call to Flutter with error code -1 and the exception
 * text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

suspend fun AdViewingInterruptedError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "isAdViewingInterrupted is error", e.toString())
    logger.logWithTag("isAdViewingInterrupted error, error:$e")
}
