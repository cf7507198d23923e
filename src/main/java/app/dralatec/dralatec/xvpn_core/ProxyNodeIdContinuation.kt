/*
 * Tells the background service which proxy node to use by broadcasting the node ID from Flutter
 * with code 26 and key "nodeID", then replies true to Flutter.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import app.dralatec.dralatec.vpn.util.BroadcastSender

internal suspend fun ProxyNodeIdContinuation(call: MethodCall, plugin: XvpnCorePlugin, result: MethodChannel.Result) {
    val nodeId = call.arguments as String
    // 通过广播通知后台服务
    BroadcastSender.sendToService(
        plugin.getActivity(), 26, mapOf(
            "nodeID" to nodeId,
        )
    )
    // The reply does not wait for any answer from the service.
    result.success(true);
}
