package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun GetActiveProxyNodeChannelError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // The exception goes both into the reply and into the tagged log.
    result.a("-1", "getActiveProxyNodeChannel is error", e.toString())
    logger.logWithTag("getActiveProxyNodeChannel error, error:$e")
}
