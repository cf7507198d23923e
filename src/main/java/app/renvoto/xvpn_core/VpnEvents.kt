/*
 * Event kinds sent to Flutter; only the integer value travels.
 */
package app.renvoto.xvpn_core

/**
 * VPN event
 */
enum class VpnEvents (val value:Int) {
    UNKNOW(0),
    STATUS(1),
    SPEED(2),
    ONLINE(3),
    OFFLINE(4),
    AUTODISCONNECTTIME(5),
    LOCALOFFLINE(6)
}
