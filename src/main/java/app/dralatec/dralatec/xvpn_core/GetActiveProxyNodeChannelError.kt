package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Sends a failed getActiveProxyNodeChannel call back to Flutter as error -1 carrying the exception
 * text, then logs it.
 */
suspend fun GetActiveProxyNodeChannelError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "getActiveProxyNodeChannel is error", e.toString())
    logger.logWithTag("getActiveProxyNodeChannel error, error:$e")
}
