package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun SetHttpHeaderError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // The same message is sent for any exception type; only the third argument varies.
    result.a("-1", "setHttpHeader params is error", e.toString())
    logger.logWithTag("set http header fail, error:$e")
}
