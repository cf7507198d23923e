/*
 * Lets callers start and stop an Android service and protect sockets through it.
 */
package app.renvoto.vpn.service

import android.app.Service

interface ServiceControl {
    val service: Service

    fun startService()
    fun stopService()
    fun vpnProtect(socket: Int): Boolean
}
