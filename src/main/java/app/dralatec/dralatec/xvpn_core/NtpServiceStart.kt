package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * Starts the NTP service from the call's String config, then answers true and logs that config.
 */
suspend fun NtpServiceStart(call: MethodCall, result: MethodChannel.Result, logger: XvpnCorePlugin) {
    val config = call.arguments as String
    Selvefen.ntpServiceStart(config)
    // If ntpServiceStart throws, neither the answer nor the log is reached.
    result.success(true)
    logger.logWithTag("ntp service start success, config:$config")
}
