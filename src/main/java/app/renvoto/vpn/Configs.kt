/*
 * Holds the constants that components share: outbound tags, broadcast actions, local DNS and SOCKS
 * ports, connectivity timing, integer message codes and error codes. Nothing here is computed.
 * Every sender and receiver must agree on these exact values, so changing one changes the protocol
 * on both sides.
 */
package app.renvoto.vpn

object Configs {
    const val TAG = "xvpn_core"

    const val TAG_AGENT = "proxy"
    const val TAG_DIRECT = "direct"
    const val TAG_BLOCKED = "block"

    /**
     * This differs from this file's own Kotlin package, app.renvoto.vpn.
     */
    const val PACKAGE_NAME = "app.renvoto.xvpn_core"

    const val BROADCAST_ACTION_ACTIVITY = "app.renvoto.vpn.action.activity"
    const val BROADCAST_ACTION_SERVICE = "app.renvoto.vpn.action.service"

    const val DEFAULT_DNS_PORT: Int = 44778
    const val DEFAULT_SOCKS_PORT: Int = 55412

    /**
     * These three values carry no unit here, so callers decide how they are measured.
     */
    const val CONNECTIVITY_CHECK_INTERVAL = 10
    const val CONNECTIVITY_ACTIVE_TIMEOUT = 30
    const val CONNECTIVITY_OFFLINE_TIMEOUT = 60

    const val MSG_REGISTER_CLIENT = 1
    const val MSG_UNREGISTER_CLIENT = 2

    /**
     * A reply code is its request code times ten plus an outcome digit. Start 3 gives 31 for
     * success through 35 for abort, stop 4 gives 41, delay 6 gives 61 and 62, and config 7 gives
     * 71 and 72, so new codes must stay clear of these ranges.
     */
    const val MSG_STATE_START = 3
    const val MSG_STATE_STOP = 4
    const val MSG_STATE_RESTART = 5

    const val MSG_MEASURE_DELAY = 6
    const val MSG_MEASURE_CONFIG = 7

    const val MSG_STATE_SPEED = 8

    // VPN status running
    const val MSG_STATE_RUNNING = 11
    const val MSG_STATE_NOT_RUNNING = 12

    const val MSG_STATE_START_SUCCESS = 31
    const val MSG_STATE_START_FAILURE = 32
    const val MSG_STATE_START_FAILURE_CONFIG = 33
    const val MSG_STATE_START_FAILURE_MEASURE = 34
    const val MSG_STATE_START_FAILURE_ABORT = 35
    const val MSG_STATE_STOP_SUCCESS = 41

    // measure vpn delay
    const val MSG_MEASURE_DELAY_SUCCESS = 61
    const val MSG_MEASURE_DELAY_FAILURE = 62

    // measusre vpn fetch config
    const val MSG_MEASURE_CONFIG_SUCCESS = 71
    const val MSG_MEASURE_CONFIG_CANCEL = 72

    // detect online
    const val MSG_CONNECTIVITY_QUERY = 90
    const val MSG_CONNECTIVITY_ONLINE = 91
    const val MSG_CONNECTIVITY_OFFLINE = 92
    const val MSG_CONNECTIVITY_LOCAL_OFFLINE = 93

    // auto-stop vpn service time
    const val MSG_AUTO_DISCONNECT_TIME = 101
    // query remaining time
    const val MSG_QUERY_REMAINING_TIME = 111

    const val DIR_ASSETS = "assets"

    // v2ray/xray conf
    const val TAG_DIALING_TCP = "transport/internet/tcp: dialing TCP"

    const val CODE_ERROR_PARAMS = 400
    const val CODE_ERROR_SERVICE = 401
    const val CODE_ERROR_CONFIG = 402
    const val CODE_ERROR_MEASURE = 403
}
