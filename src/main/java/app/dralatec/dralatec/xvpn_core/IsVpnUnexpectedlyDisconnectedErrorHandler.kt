package app.dralatec.dralatec.xvpn_core

import ie.j_2

class IsVpnUnexpectedlyDisconnectedErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Passes "-1", a fixed message and the exception text, then logs it.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "isVpnUnexpectedlyDisconnected is error", e.toString())
        plugin.logWithTag("isVpnUnexpectedlyDisconnected error, error:$e")
    }
}
