package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import selvefen.Selvefen

class ProxyProberStartHandler(private val call: MethodCall, private val plugin: XvpnCorePlugin, private val result: Result) {
    operator fun invoke() {
        // Both "startID" and "config" must be present as Strings; a missing key fails the cast.
        // true is sent once proxyProberStart returns without throwing.
        val arguments = call.arguments as Map<*, *>
        val startId = arguments["startID"] as String
        val config = arguments["config"] as String
        XvpnCorePlugin.xvpnCorePluginLog(plugin, "proxyProberStart startID:$startId, config:$config")

        Selvefen.proxyProberStart(
            startId, XvpnCorePlugin.ProxyProberListener(), config
        )
        XvpnCorePlugin.xvpnCorePluginLog(plugin, "proxyProberStart finish")

        result.success(true)
    }
}
