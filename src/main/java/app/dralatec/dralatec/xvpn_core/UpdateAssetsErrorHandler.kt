/*
 * Reports a failed assetRepositoryUpdateAssets call to Flutter as error code -1, with the
 * exception string as details, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class UpdateAssetsErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "assetRepositoryUpdateAssets is error", e.toString())
        plugin.logWithTag("assetRepositoryUpdateAssets error, error:$e")
    }
}
