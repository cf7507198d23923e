/*
 * Fetches the API call logger statistics from Selvefen and returns them unchanged as the Flutter
 * result.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class GetApiCallLoggerStats(private val result: MethodChannel.Result) {
    operator fun invoke() {
        val stats = Selvefen.apiCallLoggerGetStats()
        result.success(stats)
    }
}
