package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

/**
 * 设置CDN优选IP - 处理方法调用
 */
suspend fun setCdnPreferredIpsCall(call: i_2, result: j_2.d_2, plugin: XvpnCorePlugin) {
    // The raw JSON is passed through unparsed. It is logged in full after the success reply.
    val cdnPreferredIpJsonStr = call.b as String
    Selvefen.setGlobalCdnPreferredIps(cdnPreferredIpJsonStr)
    result.success(true)

    plugin.logWithTag("update cdn preferred ips success, config:$cdnPreferredIpJsonStr")
}
