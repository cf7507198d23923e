// Stand-in for the debugger module's DebugSdkBridge: the debug key (none unless a test sets one)
// and whether the version tip is needed.
package com.brilano.sdk.debug.manager

import com.brilano.sdk.core.debugger.api.DebuggerSdkInfo

object DebugSdkBridge {
    @JvmStatic
    var key: String? = null

    fun getDebugKey() = key

    /** The tip about the SDK's version is hidden once the SDK reports one. */
    fun shouldHideVersionTip(sdkInfo: DebuggerSdkInfo) = !sdkInfo.sdkVersionName.isNullOrEmpty()
}
