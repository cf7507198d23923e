package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

class SetGlobalTlsFingerprint(private val call: i_2, private val result: j_2.d_2, private val plugin: XvpnCorePlugin) {
    operator fun invoke() {
        // Unlike SetGlobalHttpHeaders, there is no empty check: any String reaches the SDK.
        val httpTlsFingerprint = call.b as String
        Selvefen.setGlobalTlsFingerprint(httpTlsFingerprint)
        result.success(null)
        plugin.logWithTag("setGlobalTlsFingerprint success, httpTlsFingerprint:${httpTlsFingerprint}")
    }
}
