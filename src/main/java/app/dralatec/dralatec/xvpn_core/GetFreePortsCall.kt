package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

/**
 * 获取空闲端口 - 处理方法调用
 */
suspend fun getFreePortsCall(call: i_2, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The cast throws unless the argument is an Int. The SDK's port list is returned unchanged.
    val unusePortCount = call.b as Int
    val availablePorts = Selvefen.getFreePorts(unusePortCount)
    plugin.logWithTag("get unuse port count:${unusePortCount} -> $availablePorts")
    result.success(availablePorts)
}
