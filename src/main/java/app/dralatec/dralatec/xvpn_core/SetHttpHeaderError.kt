package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Sends a failed setHttpHeader call back to Flutter as error -1 with the exception text, then logs
 * it.
 */
suspend fun SetHttpHeaderError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "setHttpHeader params is error", e.toString())
    logger.logWithTag("set http header fail, error:$e")
}
