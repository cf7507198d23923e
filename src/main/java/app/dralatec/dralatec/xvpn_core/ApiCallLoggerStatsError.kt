/*
 * Reports a failed apiCallLoggerGetStats call to Flutter with error code -1 and the exception
 * text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

suspend fun ApiCallLoggerStatsError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "apiCallLoggerGetStats is error", e.toString())
    logger.logWithTag("apiCallLoggerGetStats error, error:$e")
}
