/*
 * Lets the manager reach the VPN service: protect sockets, start and stop.
 */
package app.dralatec.dralatec.vpn.service

import android.app.Service

interface ServiceControl {
    val service: Service
    fun vpnProtect(socket: Int): Boolean
    fun startService()
    fun stopService()
}
