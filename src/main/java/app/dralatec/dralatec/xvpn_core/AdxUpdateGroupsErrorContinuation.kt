/*
 * Reports a failed adxServiceUpdateGroups call to Flutter as error code "-1" with the exception
 * text, then logs it through the plugin.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel

internal suspend fun AdxUpdateGroupsErrorContinuation(e: Exception, result: MethodChannel.Result, plugin: XvpnCorePlugin) {
    result.error("-1", "adxServiceUpdateGroups is error", e.toString())
    plugin.logWithTag("adxServiceUpdateGroups error, error:${e}")
}
