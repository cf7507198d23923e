/*
 * Reports a failed setGlobalTlsFingerprint call to Flutter as error -1, with the exception string
 * as details, and logs the failure.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

class SetGlobalTlsFingerprintErrorHandler(
    private val result: MethodChannel.Result,
    private val plugin: XvpnCorePlugin,
) {
    operator fun invoke(e: Exception) {
        result.error("-1", "setGlobalTlsFingerprint params is error", e.toString())
        plugin.logWithTag("setGlobalTlsFingerprint fail, error:$e")
    }
}
