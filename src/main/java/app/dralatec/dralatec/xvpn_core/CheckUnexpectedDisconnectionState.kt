/*
 * Decides whether the last VPN session ended abnormally, from values kept in MMKV and the
 * NTP-based UTC time. A record older than one hour, or a start time with no end time, clears all
 * four keys and answers false or true respectively; otherwise the stored flag is returned as is.
 */
package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.MmkvStore
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * 检查异常断开状态
 */
suspend fun checkUnexpectedDisconnectionState(result: MethodChannel.Result) {
    // Milliseconds, compared against the stored disconnect time.
    val curNtpTimeMs = Selvefen.ntpServiceGetUtcTimeNow()

    val unknowAbnormalConnectedToDisconnectTime = MmkvStore.getMmkv().getLong("unknow_abnormal_connected_to_disconnect_time")
    // 记录超过一小时则清除异常断开状态
    if (unknowAbnormalConnectedToDisconnectTime > 0 && curNtpTimeMs - unknowAbnormalConnectedToDisconnectTime > 3600000L) {
        MmkvStore.getMmkv().remove("unknow_abnormal_connected_to_disconnect")
        MmkvStore.getMmkv().remove("unknow_abnormal_connected_to_disconnect_time")
        MmkvStore.getMmkv().remove("JJ_xvpn_start_time")
        MmkvStore.getMmkv().remove("JJ_xvpn_end_time")
        result.success(false)
        return
    } else {
        val vpnStartTime = MmkvStore.getMmkv().getLong("JJ_xvpn_start_time")
        val vpnDisconnectTime = MmkvStore.getMmkv().getLong("JJ_xvpn_end_time")
        // A start time with the end time still 0, for example start 1000 and end 0, counts as
        // abnormal and answers true.
        if (vpnStartTime > 0 && vpnDisconnectTime == 0L) {
            MmkvStore.getMmkv().remove("unknow_abnormal_connected_to_disconnect")
            MmkvStore.getMmkv().remove("unknow_abnormal_connected_to_disconnect_time")
            MmkvStore.getMmkv().remove("JJ_xvpn_start_time")
            MmkvStore.getMmkv().remove("JJ_xvpn_end_time")
            result.success(true)
            return
        } else {
            val hasAbnormalDisconnect = MmkvStore.getMmkv().getBoolean("unknow_abnormal_connected_to_disconnect")
            result.success(hasAbnormalDisconnect)
        }
    }
}
