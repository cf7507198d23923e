package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 资源仓库查询资源 - 错误处理
 */
suspend fun assetRepositoryQueryAssetsErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The reply comes before the log line, matching the other handlers.
    result.a("-1", "assetRepositoryQueryAssets is error", e.toString())
    plugin.logWithTag("assetRepositoryQueryAssets error, error:$e")
}
