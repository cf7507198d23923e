package app.dralatec.dralatec.xvpn_core

import ie.j_2

class SaveMainNodeErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Code "-1", fixed message and exception text, then the error is logged.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "saveMainNode is error", e.toString())
        plugin.logWithTag("saveMainNode error, error:$e")
    }
}
