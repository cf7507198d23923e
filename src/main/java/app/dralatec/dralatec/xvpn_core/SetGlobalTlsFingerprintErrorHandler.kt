package app.dralatec.dralatec.xvpn_core

import ie.j_2

class SetGlobalTlsFingerprintErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Passes "-1" with the exception text; the log line says "fail".
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "setGlobalTlsFingerprint params is error", e.toString())
        plugin.logWithTag("setGlobalTlsFingerprint fail, error:$e")
    }
}
