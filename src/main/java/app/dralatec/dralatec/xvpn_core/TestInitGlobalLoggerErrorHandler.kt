/*
 * Reports a failed testInitGlobalLogger call as error code "-1" with the exception text, then logs
 * it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 测试全局日志初始化 - 错误处理
 */
suspend fun testInitGlobalLoggerErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "testInitGlobalLogger is error", e.toString())
    plugin.logWithTag("testInitGlobalLogger error, error:$e")
}
