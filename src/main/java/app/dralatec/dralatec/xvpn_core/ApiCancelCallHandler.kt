/*
 * Cancels an API call by its string id. An empty id is rejected with error "-1"; any other id is
 * forwarded to Selvefen, answered with true, and logged.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import selvefen.Selvefen

class ApiCancelCallHandler(private val call: MethodCall, private val plugin: XvpnCorePlugin, private val result: Result) {
    operator fun invoke() {
        val cancelId = call.arguments as String
        // An empty id never reaches Selvefen, and each path replies exactly once.
        if (cancelId.isEmpty()) {
            plugin.logWithTag("apiServiceCancelCallApi fail, cancelID:$cancelId")
            result.error("-1", "apiServiceCancelCallApi params is error", "")
            return
        }

        Selvefen.apiServiceCancelCallApi(cancelId)

        result.success(true)

        // The success log comes after the reply, so Flutter already has the result when it is
        // written.
        plugin.logWithTag("apiServiceCancelCallApi success, cancelID:$cancelId")
    }
}
