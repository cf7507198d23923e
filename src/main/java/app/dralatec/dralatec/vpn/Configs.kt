/*
 * Shared constants for the VPN layer: the broadcast actions linking activity and service, the
 * integer message codes carried in the "key" extra, the name used for shared preferences as TAG,
 * and a default SOCKS port.
 */
package app.dralatec.dralatec.vpn

object Configs {
    const val TAG = "xvpn_core"
    const val PACKAGE_NAME = "app.dralatec.dralatec"
    const val BROADCAST_ACTION_ACTIVITY: String = "app.dralatec.dralatec.vpn.action.activity"
    const val BROADCAST_ACTION_SERVICE: String = "app.dralatec.dralatec.vpn.action.service"

    const val MSG_REGISTER_CLIENT = 1

    const val MSG_STATE_RUNNING = 2
    const val MSG_STATE_NOT_RUNNING = 3
    const val MSG_STATE_STOP = 4
    const val MSG_GET_VPN_STATUS = 20
    const val MSG_GET_VPN_NETWORK_STATUS = 21
    const val MSG_GET_VPN_CONNECT_RESULT = 22
    const val MSG_GET_VPN_REMAINING_TIME = 23
    const val MSG_GET_VPN_MEMORY = 24
    const val MSG_AUTO_DISCONNECT = 30


    /**
     * These are queries sent to the service; each code n is answered with reply code n + 10 from
     * the 20–24 group above.
     */
    const val MSG_QUERY_VPN_STATUS = 10
    const val MSG_QUERY_VPN_NETWORK_STATUS = 11
    const val MSG_QUERY_VPN_CONNECT_RESULT = 12
    const val MSG_QUERY_VPN_REMAINING_TIME = 13
    const val MSG_QUERY_VPN_MEMORY = 14

    const val DIR_ASSETS: String = "assets"

    const val DEFAULT_SOCKS_PORT = 55412
}
