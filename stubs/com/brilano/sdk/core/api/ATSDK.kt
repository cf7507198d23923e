// Stand-in for the ad SDK's ATSDK (the SDK is not rebuilt): it only reports a version name,
// which a test may change.
package com.brilano.sdk.core.api

object ATSDK {
    @JvmStatic
    var sdkVersionName: String? = "6.3.67"

    @JvmStatic
    fun getSDKVersionName(): String? = sdkVersionName
}
