/*
 * Fetches the requested number of free ports from the native side, logs count and result, and
 * returns them to Dart.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 获取空闲端口 - 处理方法调用
 */
suspend fun getFreePortsCall(call: MethodCall, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    // Widened to Long for the native call.
    val unusePortCount = call.arguments as Int
    val availablePorts = Selvefen.getFreePorts(unusePortCount.toLong())
    plugin.logWithTag("get unuse port count:${unusePortCount} -> $availablePorts")
    result.success(availablePorts)
}
