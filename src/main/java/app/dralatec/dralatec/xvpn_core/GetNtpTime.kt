/*
 * Answers the NTP service's current UTC time, or 0 when the service is not running.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

suspend fun GetNtpTime(result: MethodChannel.Result) {
    if (Selvefen.ntpServiceIsRunning()) {
        result.success(Selvefen.ntpServiceGetUtcTimeNow())
    } else {
        result.success(0)
    }
}
