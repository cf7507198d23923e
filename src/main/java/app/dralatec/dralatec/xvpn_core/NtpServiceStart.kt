package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

suspend fun NtpServiceStart(call: i_2, result: j_2.d_2, logger: XvpnCorePlugin) {
    // A non-String or null argument throws here, before any start, reply or log.
    val config = call.b as String
    Selvefen.ntpServiceStart(config)
    result.success(true)
    // Logged only after the reply, and only when the start returned normally.
    logger.logWithTag("ntp service start success, config:$config")
}
