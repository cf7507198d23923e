/*
 * Returns the native library's git commit string to Dart as is.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 获取Git提交版本 - 处理方法调用
 */
suspend fun getGitCommitCall(result: MethodChannel.Result) {
    val gitCommit = Selvefen.getGitCommit()
    result.success(gitCommit)
}
