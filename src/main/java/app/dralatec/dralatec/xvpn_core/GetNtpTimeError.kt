package app.dralatec.dralatec.xvpn_core

import ie.j_2

suspend fun GetNtpTimeError(e: Exception, result: j_2.d_2, logger: XvpnCorePlugin) {
    // Code "-1" with a fixed message; details come only from e.toString().
    result.a("-1", "getNtpTime is error", e.toString())
    logger.logWithTag("getNtpTime fail, error:$e")
}
