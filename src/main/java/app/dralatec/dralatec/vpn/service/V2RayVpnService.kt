/*
 * Android VpnService that gives VpnManager a soft handle to itself on creation and asks it to
 * start the connection on each start command. It reports every newly available default network to
 * VpnManager and builds the tunnel interface when onVpnConnected is called. On stopVpnService it
 * stops VpnManager, closes the interface and stops itself; onDestroy unregisters the network
 * callback and closes any interface still held.
 */
package app.dralatec.dralatec.vpn.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.lang.ref.SoftReference
import java.net.InetAddress

/**
 * The VPN service: VpnManager runs the connection, this class holds the VPN interface.
 */
class V2RayVpnService : VpnService(), VpnServiceHost {
    private var vpnInterface: ParcelFileDescriptor? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            VpnManager.updateNetwork(network.toString())
        }
    }

    override fun onCreate() {
        super.onCreate()
        VpnManager.setServiceRef(SoftReference(this))
        connectivityManager().registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VpnManager.startVpnConnection()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        connectivityManager().unregisterNetworkCallback(networkCallback)
        vpnInterface?.close()
        super.onDestroy()
    }

    override fun getService(): Service = this

    /**
     * protect keeps this socket's traffic off the VPN, so the tunnel's own connection does not
     * loop back into it.
     */
    override fun protectFd(fd: Int): Boolean = protect(fd)

    override fun onVpnConnected() {
        vpnInterface = Builder()
            .setSession("XVPN")
            .setMtu(1500)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
    }

    override fun stopVpnService(reason: Int, reportNow: Long) {
        VpnManager.stopVpn(reason, reportNow)
        vpnInterface?.close()
        vpnInterface = null
        stopSelf()
    }

    private fun connectivityManager() =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
