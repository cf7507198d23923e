/*
 * Starts the Selvefen logger service in the base directory sent from Flutter and replies null.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

class StartLoggerService(private val call: MethodCall,private val result: MethodChannel.Result,private val plugin: XvpnCorePlugin) {
    operator fun invoke() {
        val baseDir = call.arguments as String
        Selvefen.loggerServiceStart(baseDir)
        result.success(null)
        // Called only after loggerServiceStart has returned, so the upload request always follows
        // the start call.
        plugin.uploadCachedTrafficLogs()
    }
}
