/*
 * Installs the given JSON string as the global CDN preferred IPs in the native library and answers
 * true.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 设置CDN优选IP - 处理方法调用
 */
suspend fun setCdnPreferredIpsCall(call: MethodCall, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    val cdnPreferredIpJsonStr = call.arguments as String
    Selvefen.setGlobalCdnPreferredIps(cdnPreferredIpJsonStr)
    result.success(true)

    // Only reached if the native call did not throw.
    plugin.logWithTag("update cdn preferred ips success, config:$cdnPreferredIpJsonStr")
}
