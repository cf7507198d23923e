package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.MmkvStore
import ie.j_2

class ClearAbnormalConnectingFlags(
    private val result: j_2.d_2,
) {
    /**
     * Both keys are removed together, so neither outlives the other.
     */
    operator fun invoke() {
        MmkvStore.getMmkv().remove("watch_ad_abnormal_connecting_to_disconnect")
        MmkvStore.getMmkv().remove("watch_ad_abnormal_connecting_to_disconnect_time")
        result.success(null)
    }
}
