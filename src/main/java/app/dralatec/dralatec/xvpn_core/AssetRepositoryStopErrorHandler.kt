/*
 * Reports a failed assetRepositoryStop call to Flutter as error code -1, with the exception text
 * as details, then logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class AssetRepositoryStopErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "assetRepositoryStop is error", e.toString())
        plugin.logWithTag("assetRepositoryStop error, error:$e")
    }
}
