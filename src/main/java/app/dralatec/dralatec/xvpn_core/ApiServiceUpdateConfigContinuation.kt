/*
 * Hands a config JSON string from Flutter to Selvefen.apiServiceUpdateConfig and replies true.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import selvefen.Selvefen

internal suspend fun ApiServiceUpdateConfigContinuation(call: MethodCall, result: MethodChannel.Result) {
    val configJson = call.arguments as String;
    // If this throws, the success reply below is skipped and the exception propagates.
    Selvefen.apiServiceUpdateConfig(configJson);
    result.success(true);
}
