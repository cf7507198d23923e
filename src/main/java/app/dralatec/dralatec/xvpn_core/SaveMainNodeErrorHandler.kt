/*
 * Reports a failed saveMainNode call to Flutter as error -1, with the exception string as details,
 * and logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class SaveMainNodeErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "saveMainNode is error", e.toString())
        plugin.logWithTag("saveMainNode error, error:$e")
    }
}
