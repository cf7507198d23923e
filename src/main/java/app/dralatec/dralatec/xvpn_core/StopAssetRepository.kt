/*
 * Stops the Selvefen asset repository and then reports true to Flutter.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class StopAssetRepository(private val result: MethodChannel.Result) {
    operator fun invoke() {
        Selvefen.assetRepositoryStop()
        result.success(true)
    }
}
