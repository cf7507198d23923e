// Stand-ins for the debugger module's online placement pages.
package com.brilano.sdk.debug.fragment.onlineplc

import com.brilano.sdk.debug.fragment.base.BaseOnlinePlcFragment

class OnlinePlcCfgFragment : BaseOnlinePlcFragment() {
    companion object {
        fun newInstance() = OnlinePlcCfgFragment()
    }
}

class OnlinePlcDebugFragment : BaseOnlinePlcFragment() {
    companion object {
        fun newInstance() = OnlinePlcDebugFragment()
    }
}

class OnlinePlcSourceDebugFragment : BaseOnlinePlcFragment() {
    companion object {
        fun newInstance() = OnlinePlcSourceDebugFragment()
    }
}
