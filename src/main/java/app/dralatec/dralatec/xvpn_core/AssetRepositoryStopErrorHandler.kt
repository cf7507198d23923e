package app.dralatec.dralatec.xvpn_core

import ie.j_2

class AssetRepositoryStopErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Code "-1" with the exception's toString as detail; logged afterwards.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "assetRepositoryStop is error", e.toString())
        plugin.logWithTag("assetRepositoryStop error, error:$e")
    }
}
