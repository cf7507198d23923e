/*
 * Reports a failed version query as error code "-1" with the exception text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 查询XVPN版本 - 错误处理
 */
suspend fun queryXvpnVersionErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "queryXvpnVersion is error", e.toString())
    plugin.logWithTag("queryXvpnVersion error, error:$e")
}
