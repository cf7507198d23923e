// Stand-ins for the debugger module's pages.
package com.brilano.sdk.debug.fragment

import com.brilano.sdk.debug.fragment.base.BaseFragment
import com.brilano.sdk.debug.fragment.base.BaseIntegrateStatusFragment

class BasicInfoFragment : BaseFragment() {
    companion object {
        fun newInstance() = BasicInfoFragment()
    }
}

class SdkSettingFragment : BaseFragment()

class NetworkMainIngrateStatusFragment : BaseIntegrateStatusFragment() {
    companion object {
        fun newInstance() = NetworkMainIngrateStatusFragment()
    }
}

class NetworkDebuggerFragment : BaseIntegrateStatusFragment() {
    companion object {
        fun newInstance() = NetworkDebuggerFragment()
    }
}

class NetworkDebuggerInfoFragment : BaseIntegrateStatusFragment() {
    companion object {
        fun newInstance() = NetworkDebuggerInfoFragment()
    }
}

class NetworkSourceTestFragment : BaseIntegrateStatusFragment() {
    companion object {
        fun newInstance() = NetworkSourceTestFragment()
    }
}
