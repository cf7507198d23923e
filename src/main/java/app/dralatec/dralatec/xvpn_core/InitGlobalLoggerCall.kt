package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

/**
 * 初始化全局日志 - 处理方法调用
 */
suspend fun initGlobalLoggerCall(call: i_2, result: j_2.d_2) {
    // The cast throws if the argument is null or not a String, which skips the success reply.
    val configJson = call.b as String
    Selvefen.initGlobalLogger(configJson)
    result.success(true)
}
