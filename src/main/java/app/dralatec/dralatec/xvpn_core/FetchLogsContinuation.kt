/*
 * Reads "count" and "remove" from a Flutter argument map, fetches that many logs from
 * Selvefen.apiCallLoggerFetchLogs and returns them.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import selvefen.Selvefen

internal suspend fun FetchLogsContinuation(call: MethodCall, result: MethodChannel.Result) {
    val params = call.arguments as Map<*, *>
    // A missing key or a value of another type makes this cast throw.
    val count = params["count"] as Int
    val remove = params["remove"] as Boolean
    // The native call takes a Long, so the Int count is widened.
    val logs = Selvefen.apiCallLoggerFetchLogs(count.toLong(), remove)
    result.success(logs);
}
