package app.dralatec.dralatec.xvpn_core

import ie.j_2
import selvefen.Selvefen

suspend fun GetNtpTime(result: j_2.d_2) {
    // Replies 0 rather than a time when the NTP service is not running.
    if (Selvefen.ntpServiceIsRunning()) {
        result.success(Selvefen.ntpServiceGetUtcTimeNow())
    } else {
        result.success(0)
    }
}
