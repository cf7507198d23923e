package app.dralatec.dralatec.xvpn_core

import ie.i_2
import ie.j_2
import selvefen.Selvefen

class StartLoggerService(private val call: i_2,private val result: j_2.d_2,private val plugin: XvpnCorePlugin) {
    operator fun invoke() {
        val baseDir = call.b as String
        Selvefen.loggerServiceStart(baseDir)
        result.success(null)
        // Cached traffic logs are uploaded only after the logger service has started.
        plugin.uploadCachedTrafficLogs()
    }
}
