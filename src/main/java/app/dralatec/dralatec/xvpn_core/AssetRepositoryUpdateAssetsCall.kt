package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

/**
 * 资源仓库更新资源 - 处理方法调用
 */
suspend fun assetRepositoryUpdateAssetsCall(call: i_2, result: j_2.d_2) {
    // The cast throws if the argument is null or not a String. true is sent only if the update
    // returns without throwing.
    val configJson = call.b as String
    Selvefen.assetRepositoryUpdateAssets(configJson)
    result.success(true)
}
