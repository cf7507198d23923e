/*
 * Each constant carries its own code, so reordering the constants leaves the sent codes unchanged.
 */
package app.dralatec.dralatec.xvpn_core

/**
 * The VPN service's states; the value is sent to the app as "status".
 */
enum class VpnState(val value: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3),
    CONNECTERROR(4),
    NODEMEASURESUCCESS(5),
}
