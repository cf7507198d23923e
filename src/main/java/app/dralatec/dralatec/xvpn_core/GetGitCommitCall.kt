package app.dralatec.dralatec.xvpn_core

import ie.j_2
import selvefen.Selvefen

/**
 * 获取Git提交版本 - 处理方法调用
 */
suspend fun getGitCommitCall(result: j_2.d_2) {
    // This takes no arguments. The SDK value is passed straight back.
    val gitCommit = Selvefen.getGitCommit()
    result.success(gitCommit)
}
