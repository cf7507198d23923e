/*
 * Reports a failed clear of the disconnection state to Dart as error code "-1" with the exception
 * text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 清除异常断开状态 - 错误处理
 */
suspend fun clearUnexpectedDisconnectionStateErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "clearVpnUnexpectedDisconnectionState is error", e.toString())
    plugin.logWithTag("clearVpnUnexpectedDisconnectionState error, error:$e")
}
