/*
 * Forwards a JSON string argument to the native asset query and hands its response straight back
 * to Dart.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 资源仓库查询资源 - 处理方法调用
 */
suspend fun assetRepositoryQueryAssetsCall(call: MethodCall, result: MethodChannel.Result) {
    val configJson = call.arguments as String
    val response = Selvefen.assetRepositoryQueryAssets(configJson)
    result.success(response)
}
