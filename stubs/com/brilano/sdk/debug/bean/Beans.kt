// Stand-ins for the debugger module's beans, with the members that the screens use.
package com.brilano.sdk.debug.bean

class DebuggerShareBean

class FoldItem(
    val networkStatus: MediatedInfo.NetworkStatus? = null,
    val debuggerInfo: MediatedInfo.NetworkDebuggerInfo? = null,
)

class MediatedInfo {
    class NetworkStatus(val name: String)
    class NetworkDebuggerInfo(val mode: String?)
}

object AdOperateFactory {
    fun release() {}
}
