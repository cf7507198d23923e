/*
 * What VpnManager can ask of the service: the Service itself, socket protection, interface setup
 * and shutdown.
 */
package app.dralatec.dralatec.vpn.service

import android.app.Service

/**
 * The VPN service as VpnManager sees it, through a SoftReference.
 */
interface VpnServiceHost {
    fun getService(): Service
    fun protectFd(fd: Int): Boolean
    fun onVpnConnected()
    fun stopVpnService(reason: Int, reportNow: Long)
}
