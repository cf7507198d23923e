package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

/**
 * 资源仓库查询资源 - 处理方法调用
 */
suspend fun assetRepositoryQueryAssetsCall(call: i_2, result: j_2.d_2) {
    // Unlike the update call, this replies with the SDK response rather than true.
    val configJson = call.b as String
    val response = Selvefen.assetRepositoryQueryAssets(configJson)
    result.success(response)
}
