/*
 * Starts the proxy prober from a map argument that holds "startID" and "config" strings. Selvefen
 * is given a new plugin listener, and Flutter gets true afterwards.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import selvefen.Selvefen

class ProxyProberStartHandler(private val call: MethodCall, private val plugin: XvpnCorePlugin, private val result: Result) {
    operator fun invoke() {
        // A missing key or a non-String value makes these casts throw before Selvefen is called.
        val arguments = call.arguments as Map<*, *>
        val startId = arguments["startID"] as String
        val config = arguments["config"] as String
        plugin.logWithTag("proxyProberStart startID:$startId, config:$config")

        Selvefen.proxyProberStart(
            startId, plugin.ProxyProberListener(), config
        )
        plugin.logWithTag("proxyProberStart finish")

        // The reply follows the start call, so true only means that proxyProberStart returned
        // without throwing.
        result.success(true)
    }
}
