package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 清除异常断开状态 - 错误处理
 */
suspend fun clearUnexpectedDisconnectionStateErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The error text uses the name clearVpnUnexpectedDisconnectionState, not this function's name.
    result.a("-1", "clearVpnUnexpectedDisconnectionState is error", e.toString())
    plugin.logWithTag("clearVpnUnexpectedDisconnectionState error, error:$e")
}
