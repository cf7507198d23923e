/*
 * Forwards a groups JSON string from Flutter to Selvefen.adxServiceUpdateGroups and replies true
 * once that call returns.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import selvefen.Selvefen

internal suspend fun AdxUpdateGroupsContinuation(call: MethodCall, result: MethodChannel.Result) {
    // A non-String argument throws before the native update.
    val groupsJson = call.arguments as String;
    Selvefen.adxServiceUpdateGroups(
        groupsJson
    )
    result.success(true);
}
