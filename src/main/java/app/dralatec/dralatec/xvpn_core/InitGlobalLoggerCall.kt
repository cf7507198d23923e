/*
 * Configures the native global logger from a JSON string and answers true once that call returns
 * without throwing.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 初始化全局日志 - 处理方法调用
 */
suspend fun initGlobalLoggerCall(call: MethodCall, result: MethodChannel.Result) {
    val configJson = call.arguments as String
    Selvefen.initGlobalLogger(configJson)
    result.success(true)
}
