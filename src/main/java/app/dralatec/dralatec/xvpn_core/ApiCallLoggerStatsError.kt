package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun ApiCallLoggerStatsError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // The message names apiCallLoggerGetStats, which differs from this handler's name.
    result.a("-1", "apiCallLoggerGetStats is error", e.toString())
    logger.logWithTag("apiCallLoggerGetStats error, error:$e")
}
