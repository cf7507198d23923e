/*
 * Sends a failed clearAdViewInterruptionStatus call back to Flutter as error -1, with the
 * exception string as details, and logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class ClearAdViewInterruptionErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "clearAdViewInterruptionStatus is error", e.toString())
        plugin.logWithTag("clearAdViewInterruptionStatus error, error:$e")
    }
}
