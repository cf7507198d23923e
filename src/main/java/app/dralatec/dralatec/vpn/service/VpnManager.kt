/*
 * Runs one VPN session inside the service process. It keeps all session state in a single object
 * that is shared by its nested timers, its receiver and the core callbacks. A start reads its
 * options from shared preferences, makes the service foreground, registers MessageReceiver and
 * starts the Selvefen connector with a ConnectorCallback. The session goes CONNECTING, then
 * NODEMEASURESUCCESS when connectFinished succeeds, and only reaches CONNECTED when message key 5
 * calls onConnectFinished. While the session runs, a heartbeat Timer stops the VPN if the app
 * stops answering, and countdown timers upload traffic data and record sweet-time events. stopVpn
 * reports the stop, stops the core and resetState clears the session fields.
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
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.os.Debug
import android.os.Handler
import android.os.Looper
import app.dralatec.dralatec.R
import app.dralatec.dralatec.vpn.Configs
import app.dralatec.dralatec.vpn.util.BroadcastSender
import app.dralatec.dralatec.vpn.util.FileLogger
import app.dralatec.dralatec.vpn.util.MmkvStore
import app.dralatec.dralatec.xvpn_core.SpfContentProvider
import app.dralatec.dralatec.xvpn_core.VpnState
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import go.Seq
import org.json.JSONArray
import org.json.JSONObject
import selvefen.ProxyConnectorSupportSet
import selvefen.Selvefen
import java.io.File
import java.lang.ref.SoftReference
import java.util.Timer
import java.util.TimerTask

object VpnManager {
    /**
     * Length of the ad countdown in seconds; startAdTimer multiplies it by 1000, so the timer runs
     * for 30000 ms.
     */
    private const val AD_COUNT_DOWN_DURATION = 30

    /**
     * Every use calls get() and returns early or skips its work when the host or its service is
     * gone, so nothing here works until setServiceRef has been given a live host.
     */
    private var serviceRef: SoftReference<VpnServiceHost>? = null
    private var defaultCode = 100
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Only setState assigns this, and resetState does not clear it, so the value outlives a
     * session reset.
     */
    private var vpnState: VpnState = VpnState.DISCONNECTED
    /**
     * Id of the connector last started. An empty value means no connector is live, and
     * connectFinished drops any callback that arrives then.
     */
    private var connectorId: String = ""
    /**
     * Result string from the last connectFinished, compressed when compression succeeds; it is
     * sent with every connect-result report.
     */
    private var lastResult: String = ""
    /**
     * Epoch seconds at which the current run period began. onConnectFinished sets it, and
     * resetRunTime moves it again. It is the start point for every duration computed in this
     * object.
     */
    private var connectedTimestamp: Int? = null
    /**
     * Epoch second at which the run time ends, computed as connectedTimestamp plus the timeout
     * given to resetRunTime.
     */
    private var disconnectTimeout: Int? = null
    /**
     * Set only in onConnectFinished, so unlike connectedTimestamp it keeps the first connect time
     * when resetRunTime is called.
     */
    private var vpnStartOriginalTime: Int? = null
    private var hostCheckTimer: Timer? = null
    /**
     * Number of heartbeat pings sent since the last reply (key 101). The VPN is stopped when it
     * goes above 5.
     */
    private var heartCount = 0
    /**
     * Loaded from preferences at start and overwritten by each stop message. It is echoed in every
     * status report, and resetState leaves it in place.
     */
    private var connectReqId: Int = 0
    /**
     * Set by message key 50. Once true, the next heartbeat tick stops the heartbeat timer instead
     * of sending another ping.
     */
    private var adTaskIsOver = false
    private var activeNodeId = ""
    /**
     * Set by message key 36 and sent as "node" in traffic stats; resetState does not clear it.
     */
    private var mainNode = ""
    private var adCountDownTimer: AdCountDownTimer? = null
    private var trafficUploadTimer: TrafficUploadTimer? = null
    /**
     * Set when uploadTrafficInfo runs, so that the upload at stop (checkTrafficUpload) is skipped
     * when the timed upload already ran in this session.
     */
    private var isTrafficUploadFinish = false
    private var scoreSweetTimer: ScoreSweetCountDownTimer? = null
    /**
     * Last network value seen by updateNetwork; an empty value means no network has been recorded
     * yet.
     */
    private var lastNetwork = ""
    /**
     * Set only when the prom HTTP server was started, so stopCore calls promHttpServerStop only in
     * that case.
     */
    private var promHttpServerStart = false

    /**
     * A single instance, so the receiver unregistered in stopVpn is the same one registered in
     * startVpnConnection.
     */
    private val messageReceiver = MessageReceiver()

    /**
     * Also hands the service's application context to Seq.setContext. A null ref, or a host
     * without a service, passes null.
     */
    fun setServiceRef(ref: SoftReference<VpnServiceHost>?) {
        serviceRef = ref
        val context: Context? = ref?.get()?.getService()?.applicationContext
        Seq.setContext(context)
    }

    /**
     * Equal values return early, so a status broadcast goes out only on a real transition; stopVpn
     * therefore sends two, DISCONNECTING then DISCONNECTED.
     */
    fun setState(v: VpnState) {
        if (vpnState == v)
            return

        vpnState = v
        reportVpnStatus()
    }

    /**
     * The core is told only when the old and new values are both non-empty, they differ and the
     * state is CONNECTED. For example, "A" then "B" while connected notifies the core, but the
     * first value after a reset only gets recorded, because lastNetwork is "". resetState passes
     * "" to clear the value without notifying anything.
     */
    fun updateNetwork(value: String) {
        logDebug("lastNetwork:$lastNetwork, now Network $value")
        if (lastNetwork != "" && value != "" && lastNetwork != value) {
            if (vpnState == VpnState.CONNECTED) {
                Selvefen.proxyServiceOnNetworkUpdate(value)
            }
        }
        lastNetwork = value
    }

    /**
     * Cancels any earlier timer first, so repeated calls keep at most one running. The timer
     * starts only if the "params" preference has trafficConfig.enable set to true and a positive
     * sweetTime in seconds. For example, a sweetTime of 60 gives a 60000 ms one-shot countdown
     * that then uploads the whole params object.
     */
    fun startTrafficUploadTimer() {
        trafficUploadTimer?.cancel()
        val params =  getTrafficParams() ?: return
        val trafficConfig = params.optJSONObject("trafficConfig")
        val enable = if (trafficConfig != null) {
            trafficConfig.optBoolean("enable", false)
        } else {
            false
        }
        if (!enable) return
        val sweetTime = trafficConfig.optInt("sweetTime", 0)
        if (sweetTime <= 0) return
        logDebug("start upload traffic info timer time:${sweetTime}")
        trafficUploadTimer = TrafficUploadTimer(params, sweetTime.toLong() * 1000)
        trafficUploadTimer?.start()
    }

    /**
     * Keeps a sliding window of event timestamps in the provider key "score_sweet_history" and
     * runs inside MmkvStore.launchWithPromise, whose first lambda logs failures. Entries older
     * than the window are dropped and the current time is appended. Nothing is stored when either
     * limit is 0. When no history exists, a one-element array is written and the method returns.
     */
    private fun saveSweetTimeReach(sweetWindowTime: Int, sweetWindowCount: Int) {
        MmkvStore.launchWithPromise({
            FileLogger.error("vpnManager", "saveScoreSweetTimeReach error, error:${it}")
        }, {
            val context = serviceRef?.get()?.getService()?.applicationContext ?: return@launchWithPromise
            if (sweetWindowTime == 0 || sweetWindowCount == 0) {
                logDebug("saveScoreSweetTimeReach: No window limit, set reach to true.")
                return@launchWithPromise
            }
            val currentTimestamp = currentMillis()
            // The 1000L keeps the multiplication in Long. For example, a window of 3600 s at a
            // current time of 10,000,000 ms gives a cutoff of 6,400,000, so an entry at 5,000,000
            // is dropped and one at 7,000,000 is kept.
            val cutoffTimestamp = currentTimestamp - (sweetWindowTime * 1000L)

            val historyJsonString = SpfContentProvider.getValue(context, "score_sweet_history", "") as String
            val recentHistory = mutableListOf<JSONObject>()

            if (historyJsonString.isNotEmpty()) {
                try {
                    val historyArray = JSONArray(historyJsonString)

                    for (i in 0 until historyArray.length()) {
                        val eventObject = historyArray.getJSONObject(i)
                        // An entry without a timestamp reads as 0, so it falls below any positive
                        // cutoff and is dropped.
                        if (eventObject.optLong("timestamp", 0L) >= cutoffTimestamp) {
                            recentHistory.add(eventObject)
                        }
                    }
                } catch (e: Exception) {
                    // Unparseable history is discarded; the list then holds only the new event
                    // added below.
                    FileLogger.error("vpnManager", "saveScoreSweetTimeReach: Failed to parse history JSON, starting fresh. Error: $e")
                    recentHistory.clear()
                }
            } else {
                // No history yet: store only the current event
                val firstHistoryJsonString = JSONArray().put(JSONObject().apply {
                    put("timestamp", currentTimestamp)
                }).toString()
                SpfContentProvider.putValue(context, "score_sweet_history", firstHistoryJsonString)
                return@launchWithPromise
            }

            val newEvent =  JSONObject().apply {
                put("timestamp", currentTimestamp)
            }
            recentHistory.add(newEvent)

            val newHistoryJsonString = org.json.JSONArray(recentHistory).toString()
            SpfContentProvider.putValue(context, "score_sweet_history", newHistoryJsonString)

            logDebug("saveScoreSweetTimeReach: Updated history. New count: ${recentHistory.size}")
        })
    }

    /**
     * Cancels any running sweet timer and starts a new one from the "scoreSweetParams" preference.
     * A sweetTime of 0, or a missing one, disables the timer. The value is in seconds, so 45 gives
     * a 45000 ms countdown.
     */
    fun startSweetTimer() {
        scoreSweetTimer?.cancel()
        val params =  getScoreSweetParams() ?: return
        val sweetTime = params.optInt("sweetTime", 0)
        if (sweetTime == 0) return
        val sweetWindowTime = params.optInt("sweetWindowTime", 0)
        val sweetWindowCount = params.optInt("sweetWindowCount", 0)
        logDebug("start sweet timer time:${sweetTime}")
        scoreSweetTimer = ScoreSweetCountDownTimer(sweetWindowTime, sweetWindowCount, sweetTime.toLong() * 1000)
        scoreSweetTimer?.start()
    }

    /**
     * A service started with startForegroundService must call startForeground soon after, which is
     * why startVpnConnection calls this first. On O and later the notification uses the channel
     * made by createNotificationChannel; below O the channel id is "". The notification uses id 1,
     * is ongoing and has minimum priority.
     */
    fun startForegroundNotification() {
        val context = serviceRef?.get()?.getService() ?: return
        val channelName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }

        notificationBuilder = NotificationCompat.Builder(context, channelName)
            .setSmallIcon(R.drawable.ic_xvpn)
            .setContentTitle("XVPN")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)

        logDebug("startForeground time -> ${System.currentTimeMillis()}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the foreground service type special use is passed with the
            // notification.
            context.startForeground(1, notificationBuilder!!.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            context.startForeground(1, notificationBuilder?.build())
        }
    }

    fun stopForegroundService() {
        val context = serviceRef?.get()?.getService() ?: return
        // The true argument also removes the notification; the builder is dropped so that a later
        // start builds a new one.
        context.stopForeground(true)
        notificationBuilder = null
    }

    fun reportVpnStatus() {
        val context = serviceRef?.get()?.getService()?.applicationContext ?: return
        // The status goes out together with the current connectReqId, so the receiver can tell
        // which connect request the status belongs to.
        BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_STATUS, mapOf(
            "status" to vpnState.value,
            "connectReqID" to connectReqId
        ))
    }

    fun reportNetworkStatus(status: Long) {
        val context = serviceRef?.get()?.getService()?.applicationContext ?: return
        BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_NETWORK_STATUS, mapOf(
            "networkStatus" to status.toInt()
        ))
    }

    fun reportNetworkStatusNow() {
        reportNetworkStatus(Selvefen.proxyServiceGetNetworkStatus())
    }

    /**
     * query is true when the report answers MSG_QUERY_VPN_CONNECT_RESULT, and false when
     * connectFinished pushes it.
     */
    fun reportConnectResult(query: Boolean) {
        val context = serviceRef?.get()?.getService()?.applicationContext ?: return
        BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_CONNECT_RESULT, mapOf(
            "result" to lastResult,
            "query" to query,
            "connectID" to connectorId,
        ))
    }

    fun reportDisconnectTimeout() {
        val context = serviceRef?.get()?.getService() ?: return
        // Unset times are sent as 0.
        BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_REMAINING_TIME, mapOf(
            "disconnectTimeout" to (disconnectTimeout ?: 0),
            "startTime" to (connectedTimestamp ?: 0),
            "vpnStartOriginalTime" to (vpnStartOriginalTime ?: 0),
        ))
    }

    fun reportTrafficSummary() {
        val context = serviceRef?.get()?.getService() ?: return
        val info = Selvefen.proxyServiceGetTrafficSummary()
        BroadcastSender.sendToActivity(context, 34, mapOf(
            "info" to info
        ))
    }

    /**
     * Sends nothing unless the state is CONNECTED, which is why stopVpn calls this before it
     * changes the state. Times are epoch seconds: a connect at 1000 and a stop at 1600 give a
     * useDuration of 600. If connectedTimestamp is null, startTime is 0 and useDuration equals the
     * current epoch second.
     */
    fun reportTrafficStats(reason: Int) {
        if (vpnState != VpnState.CONNECTED) return
        val context = serviceRef?.get()?.getService() ?: return
        val endTimestamp = (System.currentTimeMillis() / 1000).toInt()
        val startTime = connectedTimestamp ?: 0
        val networkStatus = Selvefen.proxyServiceGetNetworkStatus()
        val msg = mutableMapOf<String, Any>(
            "startTime" to startTime,
            "endTime" to endTimestamp,
            "useDuration" to (endTimestamp - startTime),
            "reason" to reason,
            "networkStatus" to networkStatus,
            "node" to mainNode
        )
        // Proxy byte counts are added only when the traffic summary parses and contains
        // proxyOutbound.
        val proxyOutbound = getProxyOutbound()
        if (proxyOutbound != null) {
            val uplinkBytes = proxyOutbound.optDouble("uplinkBytes", 0.0)
            val downloadBytes = proxyOutbound.optDouble("downlinkBytes", 0.0)
            msg["proxyUplinkBytes"] = uplinkBytes
            msg["proxyDownloadBytes"] = downloadBytes
        }
        // The map is serialized to JSON with GsonUtils and sent under key 35 as one "result"
        // string.
        BroadcastSender.sendToActivity(context, 35, mapOf(
            "result" to com.blankj.utilcode.util.GsonUtils.toJson(msg)
        ))
    }

    fun reportWatchAdAbnormalStop(abnormal: Boolean, reportNow: Long) {
        logDebug("timer connect stop:$abnormal, t:$reportNow")
        // The flag and time are written to MMKV before the context check, so the record is kept
        // even when no service is left to broadcast from.
        MmkvStore.getMmkv().putBoolean("watch_ad_abnormal_connecting_to_disconnect", abnormal)
        MmkvStore.getMmkv().putLong("watch_ad_abnormal_connecting_to_disconnect_time", reportNow)
        val context = serviceRef?.get()?.getService() ?: return
        BroadcastSender.sendToActivity(context, 51, emptyMap())
    }

    fun reportNormalConnectStop(reportNow: Long) {
        logDebug("normal connect stop, t:$reportNow")
        // Same pattern as above: the stop is recorded in MMKV first, then broadcast only if the
        // service is still present.
        MmkvStore.getMmkv().putBoolean("normal_connected_to_disconnect", true)
        MmkvStore.getMmkv().putLong("normal_connected_to_disconnect_time", reportNow)
        val context = serviceRef?.get()?.getService() ?: return
        BroadcastSender.sendToActivity(context, Configs.MSG_AUTO_DISCONNECT, emptyMap())
    }

    fun reportUnknownAbnormalStop(reportNow: Long) {
        logDebug("unknow abnormal connect stop, t:$reportNow")
        // Recorded first, then broadcast under key 60 only when a service is present.
        MmkvStore.getMmkv().putBoolean("unknow_abnormal_connected_to_disconnect", true)
        MmkvStore.getMmkv().putLong("unknow_abnormal_connected_to_disconnect_time", reportNow)
        val context = serviceRef?.get()?.getService() ?: return
        BroadcastSender.sendToActivity(context, 60, emptyMap())
    }

    /**
     * Sends this process's total PSS, converted from kilobytes to bytes. For example, 51200 KB
     * gives 52,428,800. Above P it reads the figures with Debug.getMemoryInfo; on older versions
     * it asks ActivityManager for this pid.
     */
    fun reportMemory() {
        val context = serviceRef?.get()?.getService()?.applicationContext ?: return
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            val memoryInfo: Debug.MemoryInfo? = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                val memoryInfoTmp = Debug.MemoryInfo()
                Debug.getMemoryInfo(memoryInfoTmp)
                memoryInfoTmp
            } else {
                val memoryInfoArray = activityManager.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
                if (!memoryInfoArray.isNullOrEmpty()) {
                    memoryInfoArray[0]
                } else {
                    null
                }
            }
            // When no memory info was found, the !! throws and the catch below swallows it, so no
            // report is sent.
            val memory = memoryInfo!!.totalPss
            if (memory >= 0) {
                BroadcastSender.sendToActivity(context, Configs.MSG_GET_VPN_MEMORY, mapOf(
                    "memory" to (memory.toFloat() * 1024f).toInt()
                ))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the per-session fields and cancels every timer. vpnState, connectReqId, mainNode and
     * serviceRef are left untouched.
     */
    fun resetState() {
        notificationBuilder = null
        notificationManager = null
        connectedTimestamp = null
        disconnectTimeout = null
        vpnStartOriginalTime = null
        connectorId = ""
        lastResult = ""
        hostCheckTimer?.cancel()
        hostCheckTimer = null
        heartCount = 0
        adTaskIsOver = false
        activeNodeId = ""
        adCountDownTimer?.cancel()
        adCountDownTimer = null
        trafficUploadTimer?.cancel()
        trafficUploadTimer = null
        scoreSweetTimer?.cancel()
        scoreSweetTimer = null
        isTrafficUploadFinish = false
        // Passing "" clears lastNetwork without notifying the core, because updateNetwork requires
        // both values to be non-empty.
        updateNetwork("")
        promHttpServerStart = false
    }

    /**
     * Reached from message key 5. Without a host it does nothing at all, so the state stays
     * unchanged. Both timestamps are set to the same second before the host is told and before the
     * state becomes CONNECTED. The traffic and sweet timers start only after that.
     */
    fun onConnectFinished() {
        val service = serviceRef?.get() ?: return
        setConnectedTimestamp()
        setVpnStartOriginalTime()
        service.onVpnConnected()
        setState(VpnState.CONNECTED)
        logDebug("connectFinished success")
        recordTimestamp("JJ_xvpn_start_time")
        startTrafficUploadTimer()
        startSweetTimer()
    }

    /**
     * Compares exact process names in the list ActivityManager returns; a null list counts as not
     * running.
     */
    fun isProcessRunning(context: Context, processName: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcessList = manager.runningAppProcesses
        if (runningProcessList != null) {
            for (item in runningProcessList) {
                if (item.processName == processName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Runs on the main looper, the same thread as the heartbeat handling. Cancelling the Timer
     * stops later ticks, but a tick that was already posted may still run once.
     */
    fun postResetTimer() {
        Handler(Looper.getMainLooper()).post {
            hostCheckTimer?.cancel()
            hostCheckTimer = null
        }
    }

    fun currentMillis(): Long {
        return System.currentTimeMillis()
    }

    class ConnectorCallback : ProxyConnectorSupportSet {
        /**
         * Core log lines are discarded.
         */
        override fun logOutput(message: String?) {

        }

        /**
         * Returns true without asking anyone when no host is left; otherwise it returns the host's
         * answer for the descriptor.
         */
        override fun fdConnProtect(fd: Long): Boolean {
            return serviceRef?.get()?.protectFd(fd.toInt()) ?: return true
        }

        override fun connectFinished(startId: String?, success: Boolean, result: String?) {
            logDebug("V2RayServiceManager.startId:${connectorId}, startID:${startId}, success:$success, result:$result")
            // stopCore clears connectorId first, so a callback arriving after a stop is dropped.
            if (connectorId.isEmpty()) return
            val service = serviceRef?.get()
            val context =service?.getService()?.applicationContext
            if (context != null) {
                // If the main app process is gone, the VPN is stopped with reason 3 and the result
                // is neither stored nor reported.
                val mainProcessIsRunning = isProcessRunning(context, Configs.PACKAGE_NAME)
                logDebug("mainProcessIsRunning -> $mainProcessIsRunning")
                if (!mainProcessIsRunning) {
                    logDebug("mainProcessIsRunning disconnect")
                    stopVpnWithReason(3)
                    return
                }
            }
            // Late callbacks from an earlier connector are rejected here.
            if (connectorId != startId)  {
                logDebug("connectFinished startId is not same, startId -> ${startId}")
                setState(VpnState.CONNECTERROR)
                stopVpnWithReason(3)
                return
            }
            // A null result leaves lastResult empty. If compression throws or returns null (the !!
            // throws), the error is logged and the uncompressed result is kept.
            lastResult = ""
            var zstdResult = result
            if (zstdResult != null) {
                try {
                    zstdResult = Selvefen.zstdCompress(zstdResult)!!
                } catch (e: Exception) {
                    FileLogger.error("vpnManager", "zstdCompress err:$e")
                }
                lastResult = zstdResult ?: ""
            }
            reportConnectResult(false)

            // Success stops at NODEMEASURESUCCESS; CONNECTED waits for message key 5. Failure uses
            // reason 100, which in stopVpn skips every report and only stops the core and resets
            // the state.
            if (success) {
                setState(VpnState.NODEMEASURESUCCESS)
            } else {
                logDebug("connectFinished fail")
                setState(VpnState.CONNECTERROR)
                stopVpnWithReason(100)
            }
        }

        /**
         * Core reasons 0 and 1 both map to a normal stop (0). Any other value is only logged.
         */
        override fun shutdown(reason: Long) {
            logDebug("shutdown vpn reason:$reason")
            if (reason == 0L) {
                stopVpnWithReason(0)
            } else if (reason == 1L) {
                stopVpnWithReason(0)
            }
        }

        override fun networkStatusChanged(status: Long) {
            logDebug("networkStatusChanged status -> $status")
            reportNetworkStatus(status)
        }
    }

    /**
     * Restarts the 30 s ad countdown; when it finishes, AdCountDownTimer reapplies activeNodeId.
     */
    fun startAdTimer() {
        adCountDownTimer?.cancel()
        logDebug("start ad timer time:${AD_COUNT_DOWN_DURATION}")
        adCountDownTimer = AdCountDownTimer(AD_COUNT_DOWN_DURATION.toLong() * 1000)
        adCountDownTimer?.start()
    }

    /**
     * Called at a stop with reason 1; it runs only when no upload happened in this session and
     * trafficConfig.enable is true. duration is the number of seconds since connectedTimestamp: a
     * connect at 1000 and a stop at 1450 give 450. It is written into the params object that gets
     * uploaded.
     */
    fun checkTrafficUpload() {
        if (isTrafficUploadFinish) {
            logDebug("checkTrafficUpload finish")
            return
        }
        val trafficParams = getTrafficParams() ?: return
        val trafficConfig = trafficParams.optJSONObject("trafficConfig")
        val enable = if (trafficConfig != null) {
            trafficConfig.optBoolean("enable", false)
        } else {
            false
        }
        logDebug("checkTrafficUpload trafficConfig enable:${enable}")
        if (!enable) return
        val currentTimestamp = (System.currentTimeMillis() / 1000).toInt()
        val startTimestamp = connectedTimestamp ?: 0
        trafficParams.put("duration", currentTimestamp - startTimestamp)
        uploadTrafficInfo(trafficParams)
    }

    /**
     * One-shot: ticks are ignored, onFinish uploads the params captured at start, and it clears
     * the shared field so a later start creates a fresh timer.
     */
    class TrafficUploadTimer(private val data: JSONObject, duration: Long) : CountDownTimer(duration, 1000) {
        override fun onFinish() {
            uploadTrafficInfo(data)
            trafficUploadTimer?.cancel()
            trafficUploadTimer = null
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Carries the window limits from startSweetTimer so that onFinish can record the event with
     * them.
     */
    class ScoreSweetCountDownTimer(private val sweetWindowTime: Int, private val sweetWindowCount: Int, duration: Long) : CountDownTimer(duration, 1000) {
        override fun onFinish() {
            saveSweetTimeReach(sweetWindowTime, sweetWindowCount)
            scoreSweetTimer?.cancel()
            scoreSweetTimer = null
        }

        override fun onTick(millisUntilFinished: Long) {

        }

    }

    /**
     * Logs each tick. On finish it clears the shared field, then applies activeNodeId to the core
     * inside launchWithPromise; an empty id leaves the active node as it is.
     */
    class AdCountDownTimer(duration: Long) : CountDownTimer(duration, 1000) {
        override fun onFinish() {
            adCountDownTimer?.cancel()
            adCountDownTimer = null
            MmkvStore.launchWithPromise({
                logDebug("changeMainNodeTimer fail:$it")
            }, {
                logDebug("changeMainNodeTimer finish nodeID:${activeNodeId}")
                if (activeNodeId.isNotEmpty()) {
                    Selvefen.proxyServiceSetActiveProxyNodeChannel(activeNodeId)
                }
            })
        }

        override fun onTick(millisUntilFinished: Long) {
            logDebug("ad timer time:${millisUntilFinished}")
        }
    }

    /**
     * Runs on the Timer's own background thread.
     */
    class HostCheckTask : TimerTask() {
        override fun run() {
            // Ticks run on the main looper, as the receiver that answers them and the stops do.
            Handler(Looper.getMainLooper()).post { reportMsgCheckAppLifecycle() }
        }
    }

    /**
     * Each tick sends a ping (key 100) and raises heartCount; a reply (key 101) resets it to 0.
     * Ticks at 0, 5, …, 25 s raise it to 6, so the tick at 30 s sees 6 > 5 and stops the VPN with
     * reason 2. Without a host at that point nothing happens, and the next tick checks again.
     */
    fun reportMsgCheckAppLifecycle() {
        logDebug("current heart package:$heartCount")
        if (adTaskIsOver) {
            logDebug("ad task over")
            postResetTimer()
            return
        }
        if (heartCount > 5) {
            logDebug("not app reply")
            val service = serviceRef?.get()
            if (service != null) {
                service.stopVpnService(2, currentMillis())
                postResetTimer()
            }
        } else {
            // The count rises even when no service is present to send the ping.
            heartCount++
            val context = serviceRef?.get()?.getService() ?: return
            BroadcastSender.sendToActivity(context, 100, emptyMap())
        }
    }

    /**
     * Starts the V2Ray VPN service, as a foreground service on Android O and higher.
     */
    fun startV2RayService(context: Context) {
        //Start the VpnService
        val intent = Intent(context, V2RayVpnService::class.java)
        logDebug("startV2RayVpnService time -> ${System.currentTimeMillis()}")
        // Above N_MR1 means O or later, where startForegroundService is required.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Returns without changing the state when either the proxy service or the connector is already
     * running; the foreground notification has been started by then. Otherwise the state goes to
     * CONNECTING, the options are read, the receiver is registered, the core is configured and the
     * connector is started.
     */
    fun startVpnConnection() {
        startForegroundNotification()
        val service = serviceRef?.get()?.getService() ?: return
        val proxyServiceIsRunning = Selvefen.proxyServiceIsRunning()
        val proxyConnectorIsRunning = Selvefen.proxyConnectorIsRunning()
        if (proxyServiceIsRunning || proxyConnectorIsRunning) {
            logDebug("vpn service is running, proxyServiceIsRunning:$proxyServiceIsRunning, proxyConnectorIsRunning:$proxyConnectorIsRunning")
            return
        }
        setState(VpnState.CONNECTING)

        //region private parameter
        val sharedPreferences = service.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS)
        val logFilePath = sharedPreferences.getString("logFilePath", "")
        if (!logFilePath.isNullOrEmpty()) {
            FileLogger.start(logFilePath)
        }
        val connectorStartOptions = sharedPreferences.getString("connectorStartOptions", "")
        logDebug("connectorStartOptions:${connectorStartOptions}")
        val connectorStartId = sharedPreferences.getString("connectorStartId", "")
        logDebug("connectorStartId:${connectorStartId}")
        val httpHeaders = sharedPreferences.getString("httpHeaders", "")
        logDebug("httpHeaders:${httpHeaders}")
        connectReqId = sharedPreferences.getInt("connectReqID", 0)
        // All three values are required. If any is missing or empty, the state becomes
        // CONNECTERROR, the foreground is dropped and connectorId stays as it was.
        if (connectorStartOptions.isNullOrEmpty() ||
            connectorStartId.isNullOrEmpty() ||
            httpHeaders.isNullOrEmpty()) {
            logDebug("start vpn fail")
            setState(VpnState.CONNECTERROR)
            stopForegroundService()
            return
        }
        // Set before the connector starts so that connectFinished can match the startId it is
        // given.
        connectorId = connectorStartId
        val preferredIps = sharedPreferences.getString("preferredIps", "")
        logDebug("preferredIps:${preferredIps}")
        val globalTlsFingerprint = sharedPreferences.getString("globalTlsFingerprint", "")
        logDebug("globalTlsFingerprint:${globalTlsFingerprint}")
        val globalHttpProxyUrl = sharedPreferences.getString("httpProxyUrl", "")
        logDebug("httpProxyUrl:${globalHttpProxyUrl}")
        val loggerOptions = sharedPreferences.getString("loggerOptions", "")
        logDebug("loggerOptions:${loggerOptions}")
        val promHttpServerStartOptions = sharedPreferences.getString("promHttpServerStartOptions", "")
        logDebug("promHttpServerStartOptions:${promHttpServerStartOptions}")
        //endregion

        if (!Selvefen.proxyServiceIsRunning()) {
            try {
                val filter = IntentFilter(Configs.BROADCAST_ACTION_SERVICE)
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_USER_PRESENT)
                // Registered not exported (below API 33 through the app's signature permission), so
                // only broadcasts sent inside this app reach the receiver. A registration failure is
                // logged and the start goes on.
                ContextCompat.registerReceiver(service, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                logDebug("register receiver success")
            } catch (e: Exception) {
                FileLogger.error("vpnManager", "register receiver fail, $e")
            }
            // Order: the logger and prom server first, then the environment and global settings,
            // then the connector, then the heartbeat timer. Any Throwable sets CONNECTERROR and
            // drops the foreground.
            try {
                if (!loggerOptions.isNullOrEmpty()) {
                    Selvefen.initGlobalLogger(loggerOptions)
                }
                if (!promHttpServerStartOptions.isNullOrEmpty()) {
                    promHttpServerStart = true
                    Selvefen.promHttpServerStart(promHttpServerStartOptions)
                }
                Selvefen.setEnv("XRAY_LOCATION_ASSET", "files")
                Selvefen.setEnv("SINGBOX_LOCATION_ASSET", "files")
                Selvefen.setGlobalCdnPreferredIps(preferredIps)
                Selvefen.setGlobalHttpHeaders(httpHeaders)
                // Only null is skipped, so an empty fingerprint is still passed on; the proxy URL,
                // by contrast, skips empty values as well.
                if (globalTlsFingerprint != null) {
                    Selvefen.setGlobalTlsFingerprint(globalTlsFingerprint)
                }
                if (!globalHttpProxyUrl.isNullOrEmpty()) {
                    Selvefen.setGlobalHttpProxyUrl(globalHttpProxyUrl)
                }
                Selvefen.proxyConnectorStart(connectorId, ConnectorCallback(), connectorStartOptions)
                logDebug("proxyConnectorStart success")
                // The heartbeat starts only after proxyConnectorStart returns without throwing.
                startHostCheckTimer()
            } catch (e: Throwable) {
                setState(VpnState.CONNECTERROR)
                FileLogger.error("vpnManager", "vpn start fail:$e")
                stopForegroundService()
                return
            }
        }
    }

    /**
     * Used by uploadTrafficInfo when the main app process is not running, so that the record is
     * kept in traffic_log_cache.txt under the app's files directory.
     */
    fun saveTrafficLogToCache(trafficInfo: String) {
        val context = serviceRef?.get()?.getService()?.applicationContext ?: return
        logDebug("add traffic log to cache file")
        val filePath = File(context.filesDir, "traffic_log_cache.txt").absolutePath
        com.blankj.utilcode.util.FileIOUtils.writeFileFromString(filePath, trafficInfo)
    }

    /**
     * The channel is built with HIGH importance and set to NONE before it is registered. Without a
     * service the manager is null and no channel is created, but the id is still returned.
     */
    fun createNotificationChannel(): String{
        //If the device is running Android Oreo (API 26) or higher, create a notification channel
        val channelId = "XVPN_M_CH_ID_X"
        val channelName = "XVPN Background Service X"
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        chan.lightColor = Color.DKGRAY
        chan.importance = NotificationManager.IMPORTANCE_NONE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        chan.setShowBadge(false)
        val manager = getNotificationManager()
        manager?.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Looked up once and cached until resetState clears it; null when no service is present.
     */
    fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            val context = serviceRef?.get()?.getService() ?: return null
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return  notificationManager
    }

    /**
     * Does nothing while a timer exists, so repeated starts keep one heartbeat. The first tick
     * runs at once, then one every 5000 ms.
     */
    fun startHostCheckTimer() {
        if (hostCheckTimer != null) return
        logDebug("start check hostApp survival timer")
        hostCheckTimer = Timer()
        hostCheckTimer?.schedule(HostCheckTask(), 0, 5000)
    }

    fun setConnectedTimestamp() {
        connectedTimestamp = (System.currentTimeMillis() / 1000).toInt()
    }

    fun setVpnStartOriginalTime() {
        vpnStartOriginalTime = (System.currentTimeMillis() / 1000).toInt()
    }

    /**
     * Sends MSG_STATE_STOP through sendToService with the same "connectReqID" extra that the
     * MSG_STATE_STOP branch of MessageReceiver reads.
     */
    fun reportConnectReqId(context: Context, reqId: Int) {
        BroadcastSender.sendToService(context, Configs.MSG_STATE_STOP, mapOf(
            "connectReqID" to reqId
        ))
    }

    /**
     * Dispatches on the int extra "key"; keys without a branch are ignored, and every message is
     * dropped when no host is left.
     */
    class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val service = serviceRef?.get() ?: return
            if (intent == null) return
            when(intent.getIntExtra("key", 0)) {
                Configs.MSG_REGISTER_CLIENT -> {
                    logDebug("MSG_REGISTER_CLIENT")
                    val isRunning = Selvefen.proxyServiceIsRunning()
                    if (isRunning) {
                        logDebug("MSG_STATE_RUNNING")
                        BroadcastSender.sendToActivity(service.getService(), Configs.MSG_STATE_RUNNING, emptyMap())
                    } else {
                        logDebug("MSG_STATE_NOT_RUNNING")
                        BroadcastSender.sendToActivity(service.getService(), Configs.MSG_STATE_NOT_RUNNING, emptyMap())
                    }
                }

                Configs.MSG_STATE_STOP -> {
                    // Stored before the stop so that the status broadcasts sent during the stop
                    // carry this request id.
                    connectReqId = intent.getIntExtra("connectReqID", 0)
                    val reportNow = currentMillis()
                    logDebug("MSG_STATE_STOP, connectReqID:$connectReqId, t:$reportNow")
                    service.stopVpnService(1, reportNow)
                }

                Configs.MSG_QUERY_VPN_STATUS -> {
                    logDebug("MSG_QUERY_VPN_STATUS")
                    reportVpnStatus()
                }

                Configs.MSG_QUERY_VPN_NETWORK_STATUS -> {
                    logDebug("MSG_QUERY_VPN_NETWORK_STATUS")
                    reportNetworkStatusNow()
                }

                Configs.MSG_QUERY_VPN_CONNECT_RESULT -> {
                    logDebug("MSG_QUERY_VPN_CONNECT_RESULT")
                    reportConnectResult(true)
                }

                Configs.MSG_QUERY_VPN_REMAINING_TIME -> {
                    logDebug("MSG_QUERY_VPN_REMAINING_TIME")
                    reportDisconnectTimeout()
                }

                Configs.MSG_QUERY_VPN_MEMORY -> {
                    logDebug("MSG_QUERY_VPN_MEMORY")
                    reportMemory()
                }

                // New remaining run time in seconds; resetRunTime restarts the run period from
                // now.
                25 -> {
                    val timeRemain = intent.getIntExtra("timeRemain", 0)
                    logDebug("MSG_UPDATE_VPN_CONNECTED_TIMEREMAIN time:$timeRemain")
                    resetRunTime(timeRemain)
                }

                // Reply to the heartbeat ping; resetting the count keeps the VPN running.
                101 -> {
                    logDebug("MSG_REPLY_CHECK_APP_LIFECYCLE")
                    heartCount = 0
                }

                // This is the only path to CONNECTED; the node id is kept for the ad timer and for
                // key 27.
                5 -> {
                    val nodeID = intent.getStringExtra("mainNodeID")
                    logDebug("MSG_STATE_KEEP_CONNECT, nodeID:${nodeID}")
                    if (nodeID != null) {
                        activeNodeId = nodeID
                    }
                    onConnectFinished()
                }

                // Stops with reason 2 unless the ad task has already ended.
                102 -> {
                    logDebug("MSG_LAST_APP_FINISH_WHEN_AD_FINISH, adTaskIsOver:$adTaskIsOver")
                    if (!adTaskIsOver) {
                        service.stopVpnService(2, currentMillis())
                    }
                }

                50 -> {
                    // Ending the ad task also ends the heartbeat at its next tick; the ad timer
                    // starts only when the ad was shown.
                    adTaskIsOver = true
                    val isAdShowSuccess = intent.getBooleanExtra("isShowSuccess", false)
                    logDebug("MSG_AD_TASK_OVER, isShowSuccess:$isAdShowSuccess")
                    if (isAdShowSuccess) {
                        startAdTimer()
                    }
                }

                26 -> {
                    MmkvStore.launchWithPromise({
                        FileLogger.error("vpnManager", "MSG_SWITCH_PROXY_NODE, fail:$it")
                    }, {
                        // The node id is read inside the launched block and passed on as it is,
                        // even when absent.
                        val nodeId = intent.getStringExtra("nodeID")
                        logDebug("MSG_SWITCH_PROXY_NODE, nodeID:$nodeId")
                        Selvefen.proxyServiceSetActiveProxyNodeChannel(nodeId)
                    })
                }

                27 -> {
                    MmkvStore.launchWithPromise({
                        FileLogger.error("vpnManager", "MSG_SWITCH_PROXY_NODE_ONLY_FIRST_OPEN, fail:$it")
                    }, {
                        logDebug("MSG_SWITCH_PROXY_NODE_ONLY_FIRST_OPEN nodeID:$activeNodeId")
                        if (activeNodeId.isNotEmpty()) {
                            Selvefen.proxyServiceSetActiveProxyNodeChannel(activeNodeId)
                        }
                    })
                }

                // Replies with key 29 carrying the core's active node channel.
                28 -> {
                    val node =
                        Selvefen.proxyServiceGetActiveProxyNodeChannel()
                    logDebug("MSG_QUERY_ACTIVE_PROXY_NODE_CHANNEL node:$node")
                    BroadcastSender.sendToActivity(service.getService(), 29, mapOf(
                        "node" to node
                    ))
                }

                33 -> {
                    reportTrafficSummary()
                }

                // Replies with key 32 carrying all node channels from the core.
                31 -> {
                    val node =
                        Selvefen.proxyServiceGetProxyNodeChannels()
                    logDebug("MSG_QUERY_ALL_PROXY_NODE_CHANNEL node:$node")
                    BroadcastSender.sendToActivity(service.getService(), 32, mapOf(
                        "node" to node
                    ))
                }

                36 -> {
                    val nodeID = intent.getStringExtra("mainNode")
                    if (nodeID != null) {
                        mainNode = nodeID
                    }
                }
            }
        }
    }

    /**
     * Reason 100 only stops the core and resets the state: no reports, no state change and no
     * receiver unregistering. Any other reason first reports traffic stats while the state is
     * still CONNECTED. It then handles the reason (0 normal, 1 traffic upload, 2 ad, 3 unknown),
     * records the end time, and moves through DISCONNECTING and DISCONNECTED around the core stop.
     */
    fun stopVpn(reason: Int, reportNow: Long) {
        logDebug("stopV2rayCore reason:$reason")
        if (reason == 100) {
            stopCore()
            resetState()
            return
        }

        reportTrafficStats(reason)
        when (reason) {
            0 -> {
                reportNormalConnectStop(reportNow)
            }
            1 -> {
                checkTrafficUpload()
            }
            2 -> {
                reportWatchAdAbnormalStop(true, reportNow)
            }
            3 -> {
                reportUnknownAbnormalStop(reportNow)
            }
        }

        recordTimestamp("JJ_xvpn_end_time")

        setState(VpnState.DISCONNECTING)
        stopCore()

        val context = serviceRef?.get()?.getService()
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // failure is logged and the stop continues.
        try {
            context?.unregisterReceiver(messageReceiver)
        } catch (e: Exception) {
            FileLogger.error("vpnManager", "unregister receiver fail, $e")
        }

        setState(VpnState.DISCONNECTED)
        resetState()
    }

    /**
     * Restarts the run period at the current second. For example, a connect second of 1000 and a
     * timeout of 3600 give a disconnectTimeout of 4600. The core gets the same timeout, and the
     * new times are then reported.
     */
    fun resetRunTime(timeout: Int) {
        setConnectedTimestamp()
        logDebug("connectedTimestamp:${connectedTimestamp}, timeout:${timeout}")
        disconnectTimeout = connectedTimestamp!!.plus(timeout)
        Selvefen.proxyServiceResetRunTime(timeout.toLong())
        logDebug("current timeA:${(System.currentTimeMillis() / 1000).toInt()}")
        reportDisconnectTimeout()
    }

    /**
     * Stamps the time and hands the stop to the host; an exception from the host is logged and not
     * rethrown.
     */
    fun stopVpnWithReason(reason: Int) {
        val service = serviceRef?.get() ?: return
        val reportNow = currentMillis()
        try {
            service.stopVpnService(reason, reportNow)
        } catch (e: Exception) {
            FileLogger.error("vpnManager", "shutdown vpn err:$e")
        }
    }

    fun stopCore() {
        // Cleared first so that connectFinished callbacks arriving during or after the stop are
        // dropped.
        connectorId = ""
        // The connector is stopped before the proxy service, then the foreground and the heartbeat
        // timer go, and the file logger stops last.
        if (promHttpServerStart) {
            Selvefen.promHttpServerStop()
        }
        Selvefen.proxyConnectorStop()
        Selvefen.proxyServiceStop()
        stopForegroundService()
        postResetTimer()
        FileLogger.stop()
    }

    /**
     * Stores epoch seconds in MMKV under the given key, overwriting any earlier value.
     */
    fun recordTimestamp(key: String) {
        val second = System.currentTimeMillis() / 1000
        MmkvStore.getMmkv().putLong(key, second)
    }

    fun logDebug(msg: String) {
        FileLogger.debug("vpnManager", msg)
    }

    fun getServiceRef(): SoftReference<VpnServiceHost>? {
        return serviceRef
    }

    /**
     * Returns null when the summary does not parse or has no proxyOutbound object.
     */
    fun getProxyOutbound(): JSONObject? {
        try {
            val summary = Selvefen.proxyServiceGetTrafficSummary()
            val obj = JSONObject(summary)
            return obj.optJSONObject("proxyOutbound")
        } catch (e: Exception) {
            FileLogger.error("vpnManager", "querySpeed error: $e")
            return null
        }
    }

    /**
     * Null only when no service is present. A missing preference reads as "{}"; a malformed one
     * makes the JSONObject constructor throw JSONException to the caller.
     */
    fun getScoreSweetParams(): JSONObject? {
        val context = serviceRef?.get()?.getService() ?: return null
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS)
        val params = sharedPreferences.getString("scoreSweetParams", "{}") ?: "{}"
        logDebug("queryScoreSweetParams params:$params")
        return JSONObject(params)
    }

    /**
     * Same rules as getScoreSweetParams, but it reads the "params" key.
     */
    fun getTrafficParams(): JSONObject? {
        val context = serviceRef?.get()?.getService() ?: return null
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS)
        val params = sharedPreferences.getString("params", "{}") ?: "{}"
        logDebug("queryTrafficParams params:$params")
        return JSONObject(params)
    }

    /**
     * Marks the upload as done before anything else, so a failure later on still blocks
     * checkTrafficUpload. It adds "traffic" and a millisecond "timestamp" to the passed object
     * itself, and wraps it in a log envelope. If the main app process is not running, the record
     * goes to the cache file; otherwise it is broadcast under key 110.
     */
    fun uploadTrafficInfo(obj: JSONObject) {
        try {
            isTrafficUploadFinish = true
            val trafficChannels = Selvefen.proxyServiceGetProxyNodeChannelTrafficInfos()
            logDebug("uploadTrafficInfoTimerStart onFinish:$trafficChannels")
            // The channel traffic string must parse as a JSON array; otherwise the catch below
            // logs the failure and nothing is sent.
            obj.put("traffic", JSONArray(trafficChannels))
            obj.put("timestamp", System.currentTimeMillis())
            val data = JSONObject()
            data.put("level", "info")
            data.put("module", "JJ_Traffic")
            data.put("category", "traffic")
            data.put("message", "result")
            data.put("fields", obj)
            val info = data.toString()

            val context = serviceRef?.get()?.getService()?.applicationContext ?: return
            val mainProcessIsRunning = isProcessRunning(context, Configs.PACKAGE_NAME)
            logDebug("postTrafficInfo mainProcessIsRunning -> $mainProcessIsRunning")
            if (!mainProcessIsRunning) {
                saveTrafficLogToCache(info)
                return
            }
            BroadcastSender.sendToActivity(serviceRef?.get()?.getService() ?: return, 110, mapOf(
                "info" to info
            ))
        } catch (e: Exception) {
            FileLogger.error("vpnManager", "uploadTrafficInfoTimer fail:$e")
        }
    }
}
