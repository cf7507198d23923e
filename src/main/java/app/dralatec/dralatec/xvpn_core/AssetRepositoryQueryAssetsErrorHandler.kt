/*
 * Reports a failed asset query to Dart as error code "-1" with the exception text as details, then
 * logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 资源仓库查询资源 - 错误处理
 */
suspend fun assetRepositoryQueryAssetsErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "assetRepositoryQueryAssets is error", e.toString())
    plugin.logWithTag("assetRepositoryQueryAssets error, error:$e")
}
