package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun AdViewingInterruptedError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // The reply is sent before the log line, so a logging failure cannot block it.
    result.a("-1", "isAdViewingInterrupted is error", e.toString())
    logger.logWithTag("isAdViewingInterrupted error, error:$e")
}
