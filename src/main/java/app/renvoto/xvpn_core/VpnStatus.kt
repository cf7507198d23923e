/*
 * Connection states; only the integer value reaches status listeners.
 */
package app.renvoto.xvpn_core

enum class VpnStatus (val value:Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
}
