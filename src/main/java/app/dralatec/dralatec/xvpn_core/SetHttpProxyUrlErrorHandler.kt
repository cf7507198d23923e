package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 设置HTTP代理URL - 错误处理
 */
suspend fun setHttpProxyUrlErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The reply goes out first, so the caller is answered even if logging fails.
    result.a("-1", "setHttpProxyUrl error", e.toString())
    plugin.logWithTag("setHttpProxyUrl error, error:$e")
}
