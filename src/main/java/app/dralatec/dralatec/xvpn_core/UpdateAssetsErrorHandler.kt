package app.dralatec.dralatec.xvpn_core

import ie.j_2

class UpdateAssetsErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Code "-1" with the exception text, then the same error is logged.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "assetRepositoryUpdateAssets is error", e.toString())
        plugin.logWithTag("assetRepositoryUpdateAssets error, error:$e")
    }
}
