package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun SendLogError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // Same "-1" code as the other handlers; only the message text distinguishes them.
    result.a("-1", "sendLog fail", e.toString())
    logger.logWithTag("send logger service fail, error:$e")
}
