package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun QueryNetworkSpeedError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // The exception text is passed as the third argument and also logged.
    result.a("-1", "queryNetworkSpeed is error", e.toString())
    logger.logWithTag("queryNetworkSpeed error, error:$e")
}
