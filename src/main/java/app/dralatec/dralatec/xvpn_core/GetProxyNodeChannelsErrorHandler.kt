package app.dralatec.dralatec.xvpn_core

import ie.j_2

class GetProxyNodeChannelsErrorHandler(
    private val result: j_2.d_2,
    private val plugin: XvpnCorePlugin,
) {
    /**
     * Passes "-1" and the exception text, then logs the same error.
     */
    operator fun invoke(e: Exception) {
        result.a("-1", "getProxyNodeChannels is error", e.toString())
        plugin.logWithTag("getProxyNodeChannels error, error:$e")
    }
}
