package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 查询XVPN版本 - 错误处理
 */
suspend fun queryXvpnVersionErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // e.toString() carries the exception class and message as the details.
    result.a("-1", "queryXvpnVersion is error", e.toString())
    plugin.logWithTag("queryXvpnVersion error, error:$e")
}
