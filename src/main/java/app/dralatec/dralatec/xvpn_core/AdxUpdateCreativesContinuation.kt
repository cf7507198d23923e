/*
 * Passes a creative JSON string from a Flutter method call to Selvefen.adxServiceUpdateCreatives,
 * then replies true.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import selvefen.Selvefen

internal suspend fun AdxUpdateCreativesContinuation(call: MethodCall, result: MethodChannel.Result) {
    // A non-String argument throws here, so no update runs and no reply is sent.
    val creativeJson = call.arguments as String;
    Selvefen.adxServiceUpdateCreatives(creativeJson)
    result.success(true);
}
