package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * Sends a failed queryNetworkSpeed call back to Flutter as error -1 with the exception text, then
 * logs it.
 */
suspend fun QueryNetworkSpeedError(e: Exception, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    result.error("-1", "queryNetworkSpeed is error", e.toString())
    logger.logWithTag("queryNetworkSpeed error, error:$e")
}
