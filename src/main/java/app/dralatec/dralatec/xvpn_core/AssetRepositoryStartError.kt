package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * java.lang.Exception is the same type as the Kotlin Exception used elsewhere.
 */
suspend fun AssetRepositoryStartError(e: java.lang.Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    result.a("-1", "assetRepositoryStart is error", e.toString())
    logger.logWithTag("assetRepositoryStart error, error:$e")
}
