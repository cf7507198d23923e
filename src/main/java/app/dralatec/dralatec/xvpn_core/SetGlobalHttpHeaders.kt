package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

class SetGlobalHttpHeaders(
    private val call: i_2,
    private val plugin: XvpnCorePlugin,
    private val result: j_2.d_2,
) {
    operator fun invoke() {
        // Throws if the argument is null or not a String.
        val httpHeader = call.b as String
        // An empty header is rejected before reaching the SDK, but whitespace-only text passes.
        if (httpHeader.isEmpty()) {
            plugin.logWithTag("set http header fail, httpHeader:$httpHeader")
            result.a("-1", "setHttpHeader params is error", "")
            return
        }
        Selvefen.setGlobalHttpHeaders(httpHeader)
        result.success(null)
        plugin.logWithTag("set http header success, httpHeader:$httpHeader")
    }
}
