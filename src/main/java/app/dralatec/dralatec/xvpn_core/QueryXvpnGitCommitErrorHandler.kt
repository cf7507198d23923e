package app.dralatec.dralatec.xvpn_core

import ie.j_2

/**
 * 查询XVPN Git提交 - 错误处理
 */
suspend fun queryXvpnGitCommitErrorHandler(e: Exception, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // e.toString() supplies the exception class and message as the error details.
    result.a("-1", "queryXvpnGitCommit is error", e.toString())
    plugin.logWithTag("queryXvpnGitCommit error, error:$e")
}
