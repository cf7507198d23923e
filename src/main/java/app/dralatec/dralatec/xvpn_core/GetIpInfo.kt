package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * Answers Flutter with Selvefen.getIpInfo's value for the call's argument, which must be a String.
 */
suspend fun GetIpInfo(call: MethodCall, result: MethodChannel.Result) {
    result.success(Selvefen.getIpInfo(call.arguments as String))
}
