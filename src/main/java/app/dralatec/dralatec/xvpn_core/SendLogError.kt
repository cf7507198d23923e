package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Sends a failed sendLog call back to Flutter as error -1 with the exception text, then logs it.
 */
suspend fun SendLogError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "sendLog fail", e.toString())
    logger.logWithTag("send logger service fail, error:$e")
}
