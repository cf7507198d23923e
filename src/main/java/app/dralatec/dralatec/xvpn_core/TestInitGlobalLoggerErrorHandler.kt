package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 测试全局日志初始化 - 错误处理
 */
suspend fun testInitGlobalLoggerErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The error reply is sent before logging, and uses the same "-1" code as every other handler
    // here.
    result.a("-1", "testInitGlobalLogger is error", e.toString())
    plugin.logWithTag("testInitGlobalLogger error, error:$e")
}
