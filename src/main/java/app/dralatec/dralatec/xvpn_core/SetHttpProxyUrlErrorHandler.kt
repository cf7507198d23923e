/*
 * Reports a failed setHttpProxyUrl call as error code "-1" with the exception text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 设置HTTP代理URL - 错误处理
 */
suspend fun setHttpProxyUrlErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "setHttpProxyUrl error", e.toString())
    plugin.logWithTag("setHttpProxyUrl error, error:$e")
}
