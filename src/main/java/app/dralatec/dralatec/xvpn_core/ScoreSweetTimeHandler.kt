/*
 * Decides whether enough connections happened recently. It reads a JSON history from
 * SpfContentProvider, keeps entries whose timestamp lies within the last sweetWindowTime seconds,
 * writes the pruned list back, and replies true when at least sweetWindowCount entries remain. The
 * call's map must hold both window values as Int. This method only reads and prunes the history
 * and never appends new entries.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import java.util.ArrayList

import org.json.JSONArray

class ScoreSweetTimeHandler(
    private val call: MethodCall,
    private val result: Result,
    private val plugin: XvpnCorePlugin
) {
    operator fun invoke() {
        val arguments = call.arguments as Map<*, *>
        val sweetWindowTime = arguments["sweetWindowTime"] as Int
        val sweetWindowCount = arguments["sweetWindowCount"] as Int

        // A zero window or a zero count returns false without reading or changing the stored
        // history.
        if (sweetWindowTime == 0 || sweetWindowCount == 0) {
            result.success(false)
            return
        }

        val currentTime = System.currentTimeMillis()
        // The window is converted to milliseconds as a Long to avoid Int overflow. For example,
        // 3600 s at now = 10,000,000 ms gives a cutoff of 6,400,000.
        val cutoffTime = currentTime - (sweetWindowTime.toLong() * 1000)


        val activity = plugin.getActivity()
        val historyJson = SpfContentProvider.getValue(activity, "score_sweet_history", "") as String

        val recentConnections: MutableList<Any?> = ArrayList()

        if (historyJson.isNotEmpty()) {
            try {
                val jsonArray = JSONArray(historyJson)
                // Keep only the entries that fall inside the sweet window
                for (i in 0..<jsonArray.length()) {
                    val jsonObj = jsonArray.getJSONObject(i)
                    // An entry without a timestamp reads as 0, so it falls before any positive
                    // cutoff and is dropped.
                    val timestamp = jsonObj.optLong("timestamp", 0)
                    if (timestamp >= cutoffTime) {
                        recentConnections.add(jsonObj)
                    }
                }
            } catch (e: Exception) {
                // Any parse failure discards even the entries kept so far, so the stored history
                // is rewritten as an empty array.
                plugin.logWithTag("queryScoreSweetTime: Failed to parse history JSON, starting fresh. Error: $e")
                recentConnections.clear()
            }

            // The history is rewritten on every non-empty read, so stale entries leave storage
            // even when the answer is false.
            val updatedHistoryJson = JSONArray(recentConnections).toString()
            SpfContentProvider.putValue(activity, "score_sweet_history", updatedHistoryJson)

            plugin.logWithTag("queryScoreSweetTime: Updated history. New count: " + recentConnections.size)

            // For example, a count of 3 with 3 recent entries gives true, while 2 recent entries
            // give false.
            if (recentConnections.size >= sweetWindowCount) {
                result.success(true)
                plugin.logWithTag("queryScoreSweetTime: Condition met (count " + recentConnections.size + " >= " + sweetWindowCount + "). Set reach to true.")
            } else {
                result.success(false)
            }
        } else {
            // No stored history means no recent connections, so the answer is false and nothing is
            // written.
            result.success(false)
        }
    }
}
