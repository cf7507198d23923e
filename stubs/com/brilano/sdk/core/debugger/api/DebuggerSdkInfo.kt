// Stand-in for the ad SDK's debugger info: the SDK version it reports.
package com.brilano.sdk.core.debugger.api

data class DebuggerSdkInfo(val sdkVersionName: String?)
