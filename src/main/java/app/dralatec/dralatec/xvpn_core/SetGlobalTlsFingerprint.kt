/*
 * Hands the string from Flutter to Selvefen as the global TLS fingerprint, answers null and logs
 * the value.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class SetGlobalTlsFingerprint(private val call: MethodCall, private val result: MethodChannel.Result, private val plugin: XvpnCorePlugin) {
    operator fun invoke() {
        // Unlike the header setter, this has no empty-string check, so an empty value is passed
        // straight through.
        val httpTlsFingerprint = call.arguments as String
        Selvefen.setGlobalTlsFingerprint(httpTlsFingerprint)
        result.success(null)
        plugin.logWithTag("setGlobalTlsFingerprint success, httpTlsFingerprint:${httpTlsFingerprint}")
    }
}
