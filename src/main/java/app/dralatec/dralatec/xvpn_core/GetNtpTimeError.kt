package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Sends a failed getNtpTime call back to Flutter as error -1 with the exception text, then logs
 * it.
 */
suspend fun GetNtpTimeError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "getNtpTime is error", e.toString())
    logger.logWithTag("getNtpTime fail, error:$e")
}
