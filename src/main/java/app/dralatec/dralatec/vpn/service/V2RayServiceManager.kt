/*
 * Drives the proxy core behind the VPN service and reports its progress to the UI through
 * broadcasts. The service attaches itself through serviceControl. startV2rayCore then shows a
 * foreground notification, reads start options from shared preferences, registers a receiver for
 * query messages and starts the Selvefen connector. V2RayCallback later reports the connect
 * result, network changes and shutdown requests. The state, start id, connect result and
 * disconnect deadline are kept in fields of this singleton and read back when the UI sends query
 * codes, and stopV2rayCore undoes the start steps and clears the start id so late callbacks are
 * ignored.
 */
package app.dralatec.dralatec.vpn.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Debug
import android.os.Process
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import app.dralatec.dralatec.R
import app.dralatec.dralatec.vpn.Configs
import app.dralatec.dralatec.vpn.util.BroadcastSender
import app.dralatec.dralatec.xvpn_core.VpnState

import go.Seq

import java.lang.ref.SoftReference
import java.util.Date

import selvefen.ProxyConnectorSupportSet
import selvefen.Selvefen

object V2RayServiceManager {

    /**
     * A single receiver instance, so stopV2rayCore unregisters the same object that startV2rayCore
     * registered.
     */
    private val mMsgReceive = ReceiveMessageHandler()
    /**
     * Id for the "terminated" notifications. It starts at 100, apart from NOTIFICATION_ID, and
     * grows by one per notification so earlier ones are not replaced.
     */
    private var notifyId = 100;
    private var vpnState = VpnState.DISCONNECTED

    /**
     * Held softly, so every method calls get() and returns early when the control or its service
     * is gone. The setter hands the service's application context to the Go binding runtime, or
     * null when the reference is cleared.
     */
    var serviceControl: SoftReference<ServiceControl>? = null
        set(value) {
            field = value
            Seq.setContext(value?.get()?.service?.applicationContext)
        }

    /**
     * Broadcasts only on a real change, so repeated calls with the same state send nothing;
     * MSG_QUERY_VPN_STATUS calls notifyVpnState directly so the UI always gets an answer.
     */
    private fun setVpnState(state: VpnState) {
        if (vpnState == state)
            return
        vpnState = state
        notifyVpnState()
    }


    /**
     * Starts the VPN service, as a foreground service on Android O and later.
     */
    fun startV2RayVpnService(context: Context) {
        val intent = Intent(context, V2RayVpnService::class.java)
        // Greater than N_MR1 means Android O or later, where the service must call startForeground
        // soon after startForegroundService; showNotification does that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Log.d(
                Configs.PACKAGE_NAME,
                "start vpn time:" + Date().toLocaleString()
            )
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Asks the running VPN service to stop.
     * @param context Context used to send the stop message.
     */
    fun stopV2RayVpnService(context: Context) {
        // The stop request goes through the broadcast receiver, so it only acts while
        // startV2rayCore has that receiver registered.
        BroadcastSender.sendToService(context, Configs.MSG_STATE_STOP, mapOf<String, Any?>())
    }

    fun startV2rayCore() {
        // Does nothing when no service is attached or the core already runs, so a second call
        // cannot start a second connector.
        val service = (serviceControl?.get())?.service ?: return
        if (Selvefen.proxyServiceIsRunning() || Selvefen.proxyConnectorIsRunning()) {
            return
        }

        // The foreground notification is shown before any early return, and each failure path
        // below cancels it again.
        showNotification()
        setVpnState(VpnState.CONNECTING)

        val prefs = service.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS)

        // All three values are required; a missing key or an empty string ends the start with
        // CONNECTERROR.
        val connectorStartOptions = prefs.getString("connectorStartOptions", "")
        val connectorStartId = prefs.getString("connectorStartId", "")
        val locationAssetDir = prefs.getString("locationAssetDir", "")
        if (connectorStartOptions.isNullOrEmpty() || connectorStartId.isNullOrEmpty() || locationAssetDir.isNullOrEmpty()) {
            setVpnState(VpnState.CONNECTERROR)
            cancelNotification()
            return
        }
        Log.d(Configs.PACKAGE_NAME, connectorStartOptions)
        Log.d(Configs.PACKAGE_NAME, connectorStartId)

        // Remembered so connectFinished can match its result to this start, and so results can
        // report it as connectID.
        startId = connectorStartId
        // Seconds until auto-disconnect, read here but turned into a deadline only after a
        // successful connect.
        autoDisconnectTimeout = prefs.getInt("autoDisconnectTimeout", 0)

        Log.d(Configs.PACKAGE_NAME, "connectorStartOptions:" + connectorStartOptions)
        Log.d(Configs.PACKAGE_NAME, "connectorStartId:" + connectorStartId)
        Log.d(Configs.PACKAGE_NAME, "locationAssetDir:" + locationAssetDir)
        Log.d(Configs.PACKAGE_NAME, "autoDisconnectTimeout:" + autoDisconnectTimeout)

        if (Selvefen.proxyServiceIsRunning()) {
            return
        }
        try {
            // Screen on/off and user-present broadcasts also reach the receiver; getIntExtra
            // returns 0 when "key" is absent, which matches no branch. A failed registration is
            // only logged and the start goes on.
            val filter = IntentFilter(Configs.BROADCAST_ACTION_SERVICE)
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_USER_PRESENT)
            ContextCompat.registerReceiver(
                service,
                mMsgReceive,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.d(Configs.PACKAGE_NAME, e.toString())
        }
        try {
            Selvefen.initCoreAssetDir(locationAssetDir)
            // The connect result arrives later through V2RayCallback.connectFinished, not as a
            // return value; a thrown exception ends the start with CONNECTERROR and no foreground
            // notification.
            Selvefen.proxyConnectorStart(startId, V2RayCallback(), connectorStartOptions)
        } catch (e: Exception) {
            Log.d(Configs.PACKAGE_NAME, e.toString())
            cancelNotification()
            setVpnState(VpnState.CONNECTERROR)

        }
    }

    fun stopV2rayCore() {
        Log.d(Configs.PACKAGE_NAME, "stopV2rayCore")
        // Cleared before the service check, so a connectFinished arriving after this stop no
        // longer matches and is dropped.
        startId = ""
        val service = (serviceControl?.get())?.service ?: return
        // The order is DISCONNECTING, stop the connector and then the proxy service, drop the
        // foreground notification, unregister the receiver, then DISCONNECTED.
        setVpnState(VpnState.DISCONNECTING)
        Selvefen.proxyConnectorStop()
        Selvefen.proxyServiceStop()
        cancelNotification()

        try {
            // unregisterReceiver throws when the receiver is not registered, for example after
            // startV2rayCore returned early; that is caught and logged.
            service.unregisterReceiver(mMsgReceive)
        } catch (e: Exception) {
            Log.d(Configs.PACKAGE_NAME, e.toString())
        }
        setVpnState(VpnState.DISCONNECTED)
    }

    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null
    private const val NOTIFICATION_ID = 1
    /**
     * An absolute deadline in epoch seconds, set by setRemainingTime; it stays null until the
     * first successful connect.
     */
    private var remainTime: Int? = null
    private var autoDisconnectTimeout: Int = 0
    private var startId: String = ""
    /**
     * The last result text from the core, sent by notifyVpnConnectResult.
     */
    private var vpnConnectResult: String = ""

    private fun showNotification() {
        Log.d(Configs.PACKAGE_NAME, "showNotification")
        val service = (serviceControl?.get())?.service ?: return
        // Channels do not exist below Android O, so an empty channel id is passed to the builder.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }
        val builder = NotificationCompat.Builder(service, channelId)
            .setSmallIcon(R.drawable.ic_xvpn)
            .setContentTitle("XVPN")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
        mBuilder = builder


        // Keeps the service in the foreground while the core runs; cancelNotification reverses
        // this.
        service.startForeground(NOTIFICATION_ID, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val notificationChannelId = "XVPN_M_CH_ID"
        val channelName = "XVPN Background Service"
        val chan = NotificationChannel(
            notificationChannelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        chan.lightColor = Color.DKGRAY
        // The channel is built with IMPORTANCE_HIGH but lowered here before registration, so it is
        // registered with IMPORTANCE_NONE.
        chan.importance = NotificationManager.IMPORTANCE_NONE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // The channel id is returned even when no notification manager is reachable and the
        // channel was not created.
        val manager = getNotificationManager() ?: return notificationChannelId
        manager.createNotificationChannel(chan)
        return notificationChannelId
    }

    fun cancelNotification() {
        val service = (serviceControl?.get())?.service ?: return
        // stopForeground(true) also removes the notification, and the stored builder is dropped.
        service.stopForeground(true)
        mBuilder = null;
    }

    /**
     * Looked up once from the service and cached; returns null while no service is attached.
     */
    private fun getNotificationManager(): NotificationManager? {
        if (mNotificationManager == null) {
            val service = (serviceControl?.get())?.service ?: return null
            mNotificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager;
    }

    private class V2RayCallback : ProxyConnectorSupportSet {

        override fun shutdown(reason: Long) {
            Log.d(Configs.PACKAGE_NAME, "shutdown vpn reason:" + reason)
            // 0: plain shutdown, 1: auto-disconnect
            if (reason == 0L) {
                shutdown()
            } else if (reason == 1L) {
                autoDisConnect()
            }
        }

        /**
         * Stops the whole service through ServiceControl, not just the core; any exception is
         * logged.
         */
        fun shutdown() {
            try {
                val service = (serviceControl?.get()) ?: return
                service.stopService()
            } catch (e: Exception) {
                Log.d(Configs.PACKAGE_NAME, e.toString())
            }
        }

        override fun connectFinished(startId: String?, success: Boolean, result: String?) {
            // Results for an older start, or with a null id, differ from the current startId and
            // are ignored.
            if (V2RayServiceManager.startId != startId) {
                return
            }
            vpnConnectResult = result ?: ""
            if (success) {
                // The deadline is now plus autoDisconnectTimeout; with a timeout of 0 it is the
                // current second.
                setRemainingTime(autoDisconnectTimeout)
                serviceControl?.get()?.startService()
                setVpnState(VpnState.CONNECTED)
            } else {
                setVpnState(VpnState.CONNECTERROR)
            }
            // query=false marks this as a push after connecting, not an answer to
            // MSG_QUERY_VPN_CONNECT_RESULT.
            notifyVpnConnectResult(false)
        }

        /**
         * Lets the core exclude a socket from the VPN through ServiceControl.vpnProtect; with no
         * control attached it reports true without protecting anything.
         */
        override fun fdConnProtect(fd: Long): Boolean {
            val service = (serviceControl?.get()) ?: return true
            return service.vpnProtect(fd.toInt())
        }

        override fun logOutput(data: String?) {

        }

        /**
         * Forwards each network status change from the core straight to the activity.
         */
        override fun networkStatusChanged(status: Long) {
            notifyNetworkStatus(status)
        }

    }

    /**
     * Tells the activity about the timeout, posts a visible "terminated" notification and then
     * stops the service.
     */
    private fun autoDisConnect() {
        val service = (serviceControl?.get())?.service ?: return
        BroadcastSender.sendToActivity(service, Configs.MSG_AUTO_DISCONNECT, mapOf<String, Any?>())
        showVpnServiceNotification()
        serviceControl?.get()?.stopService()
    }

    private fun setRemainingTime(timeOut: Int) {
        // Example: at 1,000 seconds with a timeout of 3,600 the stored value is 4,600, a point in
        // time rather than a remaining duration.
        val curTime = System.currentTimeMillis() / 1000
        remainTime = curTime.toInt() + timeOut
        Log.d(Configs.PACKAGE_NAME, "SystemClock time: " + curTime + ", over time:" + remainTime)
    }

    private fun showVpnServiceNotification() {
        Log.d(Configs.PACKAGE_NAME, "showVpnServiceNotification")
        val service = (serviceControl?.get())?.service ?: return
        val context = service.applicationContext;
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        var channelID = "channelId"
        var name = "channelName"
        // On Android O and later the "channelId" channel is created each time before notifying;
        // creating an existing channel again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(channelID, name, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val notification = NotificationCompat.Builder(context, channelID)
            .setContentTitle("DralaTec")
            .setContentText("VPN service terminated")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_xvpn)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        Log.d("all_log", "onCreate: 发生通知")
        // Uses the current notifyId and then increments it, so each termination gets its own
        // notification.
        notificationManager.notify(notifyId, notification)
        notifyId++
    }


    /**
     * Dispatches on the integer "key" extra. A missing key reads as 0 and, like an unknown code,
     * does nothing. Query codes 10–14 are answered with the matching replies 20–24.
     */
    private class ReceiveMessageHandler : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val service = (serviceControl?.get())?.service ?: return
            when (intent?.getIntExtra("key", 0)) {
                Configs.MSG_REGISTER_CLIENT -> {
                    // Registration is answered from the proxy service state only, not from the
                    // connector state.
                    if (Selvefen.proxyServiceIsRunning()) {
                        Log.d(Configs.PACKAGE_NAME, "Core is running")
                        BroadcastSender.sendToActivity(service, Configs.MSG_STATE_RUNNING, mapOf<String, Any?>())
                    } else {
                        Log.d(Configs.PACKAGE_NAME, "Core is not running")
                        BroadcastSender.sendToActivity(service, Configs.MSG_STATE_NOT_RUNNING, mapOf<String, Any?>())
                    }
                }

                Configs.MSG_STATE_STOP -> {
                    serviceControl?.get()?.stopService()
                }

                Configs.MSG_QUERY_VPN_STATUS -> {
                    notifyVpnState()
                }

                Configs.MSG_QUERY_VPN_NETWORK_STATUS -> {
                    queryNetworkState()
                }

                Configs.MSG_QUERY_VPN_CONNECT_RESULT -> {
                    notifyVpnConnectResult(true)
                }

                Configs.MSG_QUERY_VPN_REMAINING_TIME -> {
                    notifyRemainingTime()
                }

                Configs.MSG_QUERY_VPN_MEMORY -> {
                    queryMemory()
                }
            }
        }
    }

    private fun queryMemory() {
        val context = (serviceControl?.get())?.service?.applicationContext ?: return

        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;

            var memInfo: Debug.MemoryInfo? = null
            // Above Android P the current process is measured with Debug.getMemoryInfo; older
            // versions ask ActivityManager about this pid.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memInfo = Debug.MemoryInfo()
                Debug.getMemoryInfo(memInfo)
            } else {
                val infos = activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))
                if (infos != null && infos.isNotEmpty()) {
                    memInfo = infos[0]
                }
            }
            // A null memInfo throws here and is caught below, so no reply is sent.
            val totalPss = memInfo!!.totalPss
            if (totalPss >= 0) {
                // totalPss is in kilobytes, so multiplying by 1024 gives bytes; for example,
                // 51,200 kB becomes 52,428,800.
                val memText = (totalPss * 1024f).toInt()
                BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_MEMORY, mapOf("memory" to memText))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun queryNetworkState() {
        // Asks the core for its current status on demand instead of waiting for
        // networkStatusChanged.
        val networkStatus = Selvefen.proxyServiceGetNetworkStatus()
        notifyNetworkStatus(networkStatus)
    }


    private fun notifyVpnState() {
        Log.d(Configs.PACKAGE_NAME, "notifyVpnState: " + vpnState)
        val context = (serviceControl?.get())?.service?.applicationContext ?: return
        // Sends the numeric value of the state, not its name.
        BroadcastSender.sendToActivity(
            context,
            Configs.MSG_GET_VPN_STATUS,
            mapOf("status" to vpnState.value)
        )
    }

    private fun notifyNetworkStatus(status: Long) {
        Log.d(Configs.PACKAGE_NAME, "notifyNetworkStatus: status:" + status)
        val context = (serviceControl?.get())?.service?.applicationContext ?: return
        // The Long status is narrowed to Int for the broadcast extras.
        BroadcastSender.sendToActivity(
            context,
            Configs.MSG_GET_VPN_NETWORK_STATUS,
            mapOf("networkStatus" to status.toInt())
        )
    }

    private fun notifyVpnConnectResult(query: Boolean) {
        val context = (serviceControl?.get())?.service?.applicationContext ?: return
        // connectID lets the activity tell which start a result belongs to; it is empty after
        // stopV2rayCore.
        BroadcastSender.sendToActivity(
            context,
            Configs.MSG_GET_VPN_CONNECT_RESULT,
            mapOf("result" to vpnConnectResult, "query" to query, "connectID" to startId)
        )
    }

    private fun notifyRemainingTime() {
        val service = (serviceControl?.get())?.service ?: return
        // With no deadline yet, before any successful connect, 0 is sent.
        val remainingTime = remainTime ?: 0
        BroadcastSender.sendToActivity(
            service,
            Configs.MSG_GET_VPN_REMAINING_TIME,
            mapOf("disconnectTimeout" to remainingTime)
        )
    }
}
