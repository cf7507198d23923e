/*
 * Reports a failed saveConnectStopForAd to Flutter as error "-1" with the exception text, then
 * logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun SaveConnectStopForAdErrorContinuation(e : Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "saveConnectStopForAd is error", e.toString())
    plugin.logWithTag("saveConnectStopForAd error, error:${e}")
}
