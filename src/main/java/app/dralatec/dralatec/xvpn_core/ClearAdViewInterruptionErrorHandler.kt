package app.dralatec.dralatec.xvpn_core

import ie.j_2

class ClearAdViewInterruptionErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Passes code "-1", a fixed message and the exception text, then logs.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "clearAdViewInterruptionStatus is error", e.toString())
        plugin.logWithTag("clearAdViewInterruptionStatus error, error:$e")
    }
}
