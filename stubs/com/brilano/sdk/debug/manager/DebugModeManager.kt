// Stand-in for the debugger module's DebugModeManager: debug mode is a flag (off unless a test
// sets it) and the SDK info comes from the ATSDK stand-in.
package com.brilano.sdk.debug.manager

import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.core.debugger.api.DebuggerSdkInfo

object DebugModeManager {
    @JvmStatic
    var debugMode = false
    private var sdkInfo: DebuggerSdkInfo? = null

    fun prepare() {
        sdkInfo = DebuggerSdkInfo(ATSDK.getSDKVersionName())
    }

    fun addSdkInfoListener(listener: (DebuggerSdkInfo) -> Unit) {
        sdkInfo?.let(listener)
    }

    fun isDebugMode() = debugMode
}
