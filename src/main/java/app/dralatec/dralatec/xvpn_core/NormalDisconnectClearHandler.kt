/*
 * Deletes the two MMKV keys that record a normal connected-to-disconnect transition and its time,
 * then replies to Flutter with null.
 */
package app.dralatec.dralatec.xvpn_core

import io.flutter.plugin.common.MethodChannel.Result

import app.dralatec.dralatec.vpn.util.MmkvStore

class NormalDisconnectClearHandler(
    private val result: Result
) {
    operator fun invoke() {
        MmkvStore.getMmkv().remove("normal_connected_to_disconnect")
        MmkvStore.getMmkv().remove("normal_connected_to_disconnect_time")
        result.success(null)
    }
}
