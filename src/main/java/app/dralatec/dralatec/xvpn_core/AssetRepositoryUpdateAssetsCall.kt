/*
 * Passes a JSON string to the native asset update and answers true once that call returns without
 * throwing.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 资源仓库更新资源 - 处理方法调用
 */
suspend fun assetRepositoryUpdateAssetsCall(call: MethodCall, result: MethodChannel.Result) {
    val configJson = call.arguments as String
    Selvefen.assetRepositoryUpdateAssets(configJson)
    result.success(true)
}
