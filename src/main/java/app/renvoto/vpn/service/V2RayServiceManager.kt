/*
 * Runs the proxy core behind the VPN service and keeps the UI informed through messages.
 * startV2RayVpnService launches the service, and startV2rayCore then reads the stored settings,
 * shows the foreground notification, registers ReceiveMessageHandler for UI and screen broadcasts,
 * and starts the core with a V2RayCallback that protects sockets and reports network status and
 * shutdowns. A background measure through the proxy decides between start success, abort and
 * measure failure, while stopV2rayCore sets abortMeasure first so that an in-flight measure
 * reports abort. All state lives in this singleton, and every path finds the service through the
 * soft reference in serviceControl, doing nothing once it is gone.
 */
package app.renvoto.vpn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import app.renvoto.vpn.Configs
import app.renvoto.vpn.util.MessageUtil
import app.renvoto.vpn.util.Utils
import app.renvoto.xvpn_core.R

import go.Seq

import java.lang.ref.SoftReference
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Subscription

import xraysdk.ProxyServiceNetworkStatusDetectConfig
import xraysdk.ProxyServiceStartOptions
import xraysdk.ProxyServiceSupportSet
import xraysdk.Xraysdk

object V2RayServiceManager {

    private const val TAG = "app.renvoto.xvpn_core"

    private var v2rayConfig: String = ""
    /**
     * Soft reference to the running service's control; each method dereferences it on use and
     * returns early when it is null or collected. The setter also passes the service's application
     * context to the Go binding layer through Seq.
     */
    var serviceControl: SoftReference<ServiceControl>? = null
        set(value) {
            field = value
            Seq.setContext(value?.get()?.service?.applicationContext)
        }
    private val mMsgReceive = ReceiveMessageHandler()
    private var mSubscription: Subscription? = null
    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Id under which startForeground posts the ongoing notification; cancelNotification removes it
     * through stopForeground.
     */
    private val NOTIFICATION_ID = 1
    /**
     * Last status from the core callback, replayed on a connectivity query; it stays null until
     * the first callback, and a query then reports status 0.
     */
    private var networkStatus: Int? = null
    /**
     * Absolute deadline in uptime seconds, set by setRemainingTime and sent to the UI as text; a
     * null value is sent as the text null.
     */
    private var remainTime: Int? = null
    private var lastActiveTime: Long = 0
    private var isConnectivityOffline = false
    private var xRayLoggerEnabled = false
    private var xRayLoggerMaxLines = 0
    private var xRayLoggerCurrentLines = 0
    private var lastQueryTime = 0L
    /**
     * Id for the next termination notice. It is incremented after each one, starting at 100, away
     * from NOTIFICATION_ID.
     */
    private var notifyId = 100

    /**
     * Set by stopV2rayCore and cleared on each start; the start measure reads it after returning
     * to tell a user stop apart from a completed start.
     */
    internal var abortMeasure = false
    /**
     * True once the start measure has returned. A client that registers while it is false,
     * including while the measure is still running, is told the measure failed.
     */
    internal var domainHasChecked = false
    internal var measureDomain = ""
    internal var measureDelayTime = -1L

    fun startV2RayVpnService(context: Context) {
        val intent = Intent(context, V2RayVpnService::class.java)
        // Above API 25 the service is started in the foreground, so it must call startForeground
        // soon; startV2rayCore does that first through showNotification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val now = Date()
            Log.d(TAG, "start vpn time:" + now.toLocaleString())
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun stopV2RayVpnService(context: Context) {
        // Stopping goes through a message to the service instead of a direct call.
        MessageUtil.sendMsg2Service(context, Configs.MSG_STATE_STOP, "")
    }

    /**
     * Does nothing when no service is attached. If config, serverAddress or measureUrl is missing
     * or empty, it sends a start failure message and removes the notification. If the core is
     * already running, nothing after the reads happens and the foreground notification stays.
     */
    fun startV2rayCore() {
        val service = this.serviceControl?.get()?.service ?: return

        showNotification()
        // Settings are read again on each start from the shared preferences file, opened in
        // multi-process mode.
        val mmkv = service.getSharedPreferences(
            "xvpn_core",
            Context.MODE_MULTI_PROCESS
        )
        val _config = mmkv.getString("config", "")
        if (_config.isNullOrEmpty()) {
            MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE, "")
            cancelNotification()
            return
        }
        Log.d(TAG, "config loaded, length: ${_config.length}")

        val _serverAddress = mmkv.getString("serverAddress", "")
        if (_serverAddress.isNullOrEmpty()) {
            MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE, "")
            cancelNotification()
            return
        }
        Log.d(TAG, _serverAddress)

        val _measureUrl = mmkv.getString("measureUrl", "")
        if (_measureUrl.isNullOrEmpty()) {
            MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE, "")
            cancelNotification()
            return
        }
        Log.d(TAG, _measureUrl)
        val _xRaySocksPort = mmkv.getInt("socksPort", 55412)
        val _xRayLoggerMaxLines = mmkv.getInt("xRayLoggerMaxLines", 0)
        val _xRayLoggerEnabled = mmkv.getBoolean("xRayLoggerEnabled", false)
        // The auto-disconnect timeout is passed to the core as runTime and also used for the
        // remaining-time deadline; the default is 0.
        val _timId = mmkv.getInt("autoDisconnectTimeout", 0)

        val _checkUrlSet = mmkv.getStringSet("checkUrls", mutableSetOf()) ?: mutableSetOf()
        // The set is joined with commas, so {a, b} becomes a,b in the set's iteration order; an
        // empty set gives an empty string.
        val _checkUrls = if (_checkUrlSet.isNotEmpty()) _checkUrlSet.joinToString(",") else ""

        if (_xRayLoggerEnabled) {
            Log.d(TAG, "Enable xray core logger, logger max lines: ${_xRayLoggerMaxLines}")
        } else {
            Log.d(TAG, "Disable xray core logger")
        }

        if (!Xraysdk.proxyServiceIsRunning()) {
            try {
                val filter = IntentFilter(Configs.BROADCAST_ACTION_SERVICE)
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_USER_PRESENT)
                // The receiver takes the service's own action and screen events and is not
                // exported to other apps; a registration error is only logged, and start
                // continues.
                ContextCompat.registerReceiver(
                    service,
                    mMsgReceive,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
            }
            // Shared state is reset before the core starts, so an earlier abort or logger line
            // count does not carry over.
            v2rayConfig = _config
            abortMeasure = false
            measureDomain = _measureUrl
            xRayLoggerEnabled = _xRayLoggerEnabled
            xRayLoggerMaxLines = _xRayLoggerMaxLines
            xRayLoggerCurrentLines = 0

            try {
                Xraysdk.initCoreAssetDir(Utils.userAssetPath(service))
                val networkStatusDetectConfig = ProxyServiceNetworkStatusDetectConfig()
                // Network detection runs with interval 3 and is given the check URLs and the
                // measure URL; its results come back through V2RayCallback.networkStatusChanged.
                networkStatusDetectConfig.interval = 3L
                networkStatusDetectConfig.checkUrls = _checkUrls
                networkStatusDetectConfig.checkProxyUrl = _measureUrl
                val options = ProxyServiceStartOptions()
                options.logOutput = true
                options.networkStatusDetect = networkStatusDetectConfig
                options.runTime = _timId
                options.useSystemDialer = true
                // A throw here is reported as a config failure, which differs from the generic
                // failure sent when the core is not running afterward.
                Xraysdk.proxyServiceStart(V2RayCallback(), _config, options)
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                cancelNotification()
                MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE_CONFIG, "")
                return
            }
            if (Xraysdk.proxyServiceIsRunning()) {
                // The measure runs off the calling thread, so startService below runs before its
                // result is known, and the UI can see the service running before success or
                // failure arrives.
                GlobalScope.launch(Dispatchers.Default) {
                    // measure the configured url through the proxy
                    try {
                        Xraysdk.proxyServiceMeasure(measureDomain, 10)
                        // Set even when an abort follows, since the measure itself returned.
                        domainHasChecked = true
                        if (!abortMeasure) {
                            MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_SUCCESS, "")
                        } else {
                            // stopV2rayCore ran during the measure, so the start is reported as
                            // aborted and the service is stopped.
                            Log.d(TAG, "Measure httpGet abort result")
                            MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE_ABORT, "")
                            serviceControl?.get()?.stopService()
                            cancelNotification()
                        }
                    } catch (e: Exception) {
                        // A measure failure tears the service down again.
                        domainHasChecked = false
                        Log.d(TAG, "Measure httpGet error, $e")
                        Log.d(TAG, "Abort to startup vpn serivce")
                        MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE_MEASURE, "")
                        serviceControl?.get()?.stopService()
                        cancelNotification()
                    }
                }
                serviceControl?.get()?.startService()
                isConnectivityOffline = false
                lastQueryTime = System.currentTimeMillis()
                lastActiveTime = System.currentTimeMillis()
                // The deadline is computed after start from the same timeout that was given to the
                // core.
                setRemainingTime(_timId)
                Log.d(TAG, "showNotification time:" + Date().toLocaleString())
            } else {
                // The core did not come up even though proxyServiceStart returned normally.
                MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_START_FAILURE, "")
                cancelNotification()
                stopProxyLinkStatusNotification()
            }
        }

    }

    fun stopV2rayCore() {
        val service = this.serviceControl?.get()?.service ?: return

        // Set before anything else so that a measure still in flight reports an abort instead of
        // success.
        abortMeasure = true

        if (Xraysdk.proxyServiceIsRunning()) {
            // The core stop runs in the background; the stop success message below is sent without
            // waiting for it.
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    Log.d(TAG, "stopService")
                    Xraysdk.proxyServiceStop()
                } catch (e: Exception) {
                    Log.d(TAG, e.toString())
                }
            }
        }

        MessageUtil.sendMsg2UI(service, Configs.MSG_STATE_STOP_SUCCESS, "")
        cancelNotification()
        stopProxyLinkStatusNotification()

        try {
            // Throws when the receiver is not registered, such as on a stop without an earlier
            // start; this is only logged.
            service.unregisterReceiver(mMsgReceive)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Times a GET to measureDomain through the proxy, called with argument 6, and reports the
     * elapsed milliseconds or an error text. time stays -1 unless the status is exactly 200, and
     * if the core is not running the failure is sent with an empty text. Example: a start at 1000
     * and a 200 reply at 1250 report 250.
     */
    private fun measureV2rayDelay() {
        GlobalScope.launch(Dispatchers.IO) {
            val service = serviceControl?.get()?.service ?: return@launch
            var time = -1L
            var errorMsg = ""

            if (Xraysdk.proxyServiceIsRunning()) {
                try {
                    val start = System.currentTimeMillis()
                    val response = Xraysdk.proxyServiceHttpGet(measureDomain, 6)
                    if (response.statusCode == 200L) {
                        time = System.currentTimeMillis() - start
                    } else {
                        errorMsg = "invalid status:${response.statusCode}"
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "measureV2rayDelay: $e")
                    val msg = e.message ?: "empty message"
                    // Keeps the text after the first quote-colon pair, so ab":cd gives cd; without
                    // that pair the whole message is kept.
                    errorMsg = msg.substringAfter("\":")
                }
            }
            Log.d(TAG, "measureV2rayDelay: $time ms")
            // Stored before the message is sent, so readers of measureDelayTime see -1 after a
            // failure.
            measureDelayTime = time
            if (measureDelayTime == -1L) {
                MessageUtil.sendMsg2UI(service, Configs.MSG_MEASURE_DELAY_FAILURE, errorMsg)
            } else {
                MessageUtil.sendMsg2UI(service, Configs.MSG_MEASURE_DELAY_SUCCESS, time.toString())
            }
        }
    }

    private fun showNotification() {
        Log.d(TAG, "showNotification")
        val service = this.serviceControl?.get()?.service ?: return

        // Channels exist only from API 26; on earlier releases the channel id is ignored, so an
        // empty one is passed.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }
        mBuilder = NotificationCompat.Builder(service, channelId)
            .setSmallIcon(app.renvoto.xvpn_core.R.drawable.ic_xvpn)
            .setContentTitle("XVPN")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)

        // Moves the service into the foreground, which startForegroundService requires soon after
        // the service starts.
        service.startForeground(NOTIFICATION_ID, mBuilder!!.build())

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId = "XVPN_M_CH_ID"
        val channelName = "XVPN Background Service"
        // The channel is built with HIGH importance but lowered to NONE before registration, and
        // registration takes the final value. Creating a channel whose id already exists does not
        // change its importance.
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH
        )
        chan.lightColor = Color.DKGRAY
        chan.importance = NotificationManager.IMPORTANCE_NONE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getNotificationManager()
        manager?.createNotificationChannel(chan)
        return channelId
    }

    fun cancelNotification() {
        val service = this.serviceControl?.get()?.service ?: return
        // Passing true also removes the notification when the service leaves the foreground.
        service.stopForeground(true)
        mBuilder = null
    }

    /**
     * Cached after the first successful lookup; while no service is attached it returns null and
     * caches nothing.
     */
    private fun getNotificationManager(): NotificationManager? {
        if (mNotificationManager == null) {
            val service = this.serviceControl?.get()?.service ?: return null
            mNotificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager
    }

    private fun networkStatusChange(status: Int) {
        val service = this.serviceControl?.get()?.service ?: return
        // Maps core status 0, 1 and 2 to online, offline and local offline; any other value sends
        // nothing.
        when (status) {
            0 -> MessageUtil.sendMsg2UI(service, Configs.MSG_CONNECTIVITY_ONLINE, "")
            1 -> MessageUtil.sendMsg2UI(service, Configs.MSG_CONNECTIVITY_OFFLINE, "")
            2 -> MessageUtil.sendMsg2UI(service, Configs.MSG_CONNECTIVITY_LOCAL_OFFLINE, "")
        }
    }

    /**
     * Runs when the core shuts down with reason 1: it posts the termination notice, then stops the
     * service.
     */
    private fun autoDisConnect() {
        showVpnServiceNotification()
        serviceControl?.get()?.stopService()
    }

    /**
     * Turns a timeout into an absolute deadline in uptime seconds. Example: an uptime of 5000000
     * ms gives 5000, and a timeout of 600 gives 5600. Uptime does not advance during deep sleep.
     */
    private fun setRemainingTime(timeString: Int) {
        val systemTime = SystemClock.uptimeMillis() / 1000;
        remainTime = systemTime.toInt() + timeString
        Log.d(TAG, "SystemClock time: ${systemTime}, over time:${remainTime}")
    }

    private fun getRemainingTime() {
        val service = this.serviceControl?.get()?.service ?: return
        // Sends the deadline itself, not the number of seconds left.
        MessageUtil.sendMsg2UI(service, Configs.MSG_AUTO_DISCONNECT_TIME, remainTime.toString())
    }

    private fun stopProxyLinkStatusNotification() {
        mSubscription?.unsubscribe()
        mSubscription = null
    }

    private class V2RayCallback : ProxyServiceSupportSet {
        /**
         * Passes the socket descriptor, narrowed to Int, to the service's vpnProtect; with no
         * service attached it returns true without protecting anything.
         */
        override fun fdConnProtect(fd: Long): Boolean {
            val control = serviceControl?.get() ?: return true
            return control.vpnProtect(fd.toInt())
        }

        override fun logOutput(data: String?) {
            Log.d(TAG, data.toString())
        }

        override fun networkStatusChanged(status: Long) {
            // The status is stored first so that a later query or client registration replays it,
            // and then it is forwarded to the UI.
            networkStatus = status.toInt()
            // Status 1 is offline (message 92), which the key 1 status query replays.
            isConnectivityOffline = status == 1L
            networkStatusChange(status.toInt())
        }

        override fun shutdown(reason: Long) {
            // Reason 0 stops the service, and reason 1 posts a termination notice before stopping;
            // other reasons are only logged.
            Log.d(TAG, "shutdown vpn reason:$reason")
            if (reason == 0L) {
                shutdown()
            } else if (reason == 1L) {
                autoDisConnect()
            }
        }

        fun shutdown() {
            serviceControl?.get()?.let {
                try {
                    it.stopService()
                } catch (e: Exception) {
                    Log.d(TAG, e.toString())
                }
            }
        }
    }

    /**
     * Handles the broadcasts registered in startV2rayCore. A null intent gives a null key, which
     * matches no branch, and a missing key extra reads as 0.
     */
    private class ReceiveMessageHandler : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            val serviceControl = serviceControl?.get() ?: return
            val key = intent?.getIntExtra("key", 0)
            when (key) {
                Configs.MSG_CONNECTIVITY_QUERY -> {
                    networkStatusChange(networkStatus ?: 0)
                }
                Configs.MSG_QUERY_REMAINING_TIME -> {
                    getRemainingTime()
                }
                Configs.MSG_REGISTER_CLIENT -> {
                    // Replays state to a newly registered client: running or not, then the measure
                    // outcome and connectivity.
                    if (Xraysdk.proxyServiceIsRunning()) {
                        Log.d(TAG, "Core is running")
                        MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_STATE_RUNNING, "")
                        if (domainHasChecked) {
                            MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_STATE_START_SUCCESS, "")
                        } else {
                            MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_STATE_START_FAILURE_MEASURE, "")
                        }
                        if (isConnectivityOffline) {
                            MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_CONNECTIVITY_OFFLINE, "")
                        } else {
                            MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_CONNECTIVITY_ONLINE, "")
                        }
                    } else {
                        Log.d(TAG, "Core is not running")
                        MessageUtil.sendMsg2UI(serviceControl.service, Configs.MSG_STATE_NOT_RUNNING, "")
                    }
                }
                // Accepted and ignored.
                Configs.MSG_UNREGISTER_CLIENT, Configs.MSG_STATE_START -> {

                }
                Configs.MSG_STATE_STOP -> {
                    serviceControl.stopService()
                }
                Configs.MSG_STATE_RESTART -> {
                    // Restart only starts; if the core is still running, startV2rayCore does
                    // nothing beyond showing the notification.
                    startV2rayCore()
                }
                Configs.MSG_MEASURE_DELAY -> {
                    measureV2rayDelay()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Posts a dismissible notice on its own channel, which is created on each call from API 26,
     * under a new id each time so earlier notices are kept.
     */
    private fun showVpnServiceNotification() {
        Log.d(TAG, "showVpnServiceNotification")
        val service = this.serviceControl?.get()?.service ?: return
        val notificationManager = service.applicationContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channelId",
                "channelName",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(service.applicationContext, "channelId")
            .setContentTitle("DralaTec")
            .setContentText("VPN service terminated")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_xvpn)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        Log.d("all_log", "onCreate: 发生通知")
        notificationManager.notify(
            notifyId,
            notification
        )
        notifyId++
    }

}
