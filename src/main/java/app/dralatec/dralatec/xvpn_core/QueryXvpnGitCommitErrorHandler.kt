/*
 * Reports a failed git commit query as error code "-1" with the exception text, then logs it.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

/**
 * 查询XVPN Git提交 - 错误处理
 */
suspend fun queryXvpnGitCommitErrorHandler(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "queryXvpnGitCommit is error", e.toString())
    plugin.logWithTag("queryXvpnGitCommit error, error:$e")
}
