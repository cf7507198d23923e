/*
 * Connects the Dart side of a Flutter app to the native Selvefen core and to an Android VPN
 * service. Dart calls arrive on the "xvpn_core_plugin" method channel and onMethodCall sends each
 * one by name. Some call Selvefen directly inside try/catch, many run through
 * MmkvStore.launchWithPromise with an error handler, and unmatched names fall through to
 * onVpnMethodCall for consent, connect and status queries. Service messages come back as
 * broadcasts to messageReceiver, which forwards them to Dart through the event channel's sink,
 * while core callbacks are posted to the main thread and invoked on the method channel.
 * setupChannels must run before any of this works, and unregisterMessageReceiver undoes its
 * receiver registration.
 */
package app.dralatec.dralatec.xvpn_core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.dralatec.dralatec.vpn.Configs
import app.dralatec.dralatec.vpn.service.VpnManager
import app.dralatec.dralatec.vpn.util.BroadcastSender
import app.dralatec.dralatec.vpn.util.MmkvStore
import app.renvoto.vpn.util.Utils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONObject
import selvefen.ApiConfigFirebaseRemoteConfigLoadCallback
import selvefen.ApiConfigLoaderSupportSet
import selvefen.ProxyProberSupportSet
import selvefen.Selvefen

/**
 * Serves both as the channel handler for Dart and as the callback object for the core: it is
 * passed as this into Selvefen calls such as apiConfigLoaderStart, so the core reports back
 * through loadFinished, loadFirebaseRemoteConfig and Log. The activity is a var because
 * registerWith replaces it, and every broadcast and preferences call below uses whichever activity
 * was set last.
 */
class XvpnCorePlugin(private var activity: Activity) : FlutterTheRouter.Plugin, MethodChannel.MethodCallHandler,
    selvefen.Logger, ApiConfigLoaderSupportSet {
    /**
     * Created only in registerWith. ensureReady checks it, and invokeOnMain would throw if a core
     * callback arrived before setup.
     */
    private lateinit var channel: MethodChannel
    /**
     * Core callbacks can arrive on any thread, but Flutter requires invokeMethod on the platform
     * main thread, so invokeOnMain posts through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set while Dart listens on the event channel and null otherwise; while it is null,
     * messageReceiver drops service messages instead of queuing them.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Holds the pending reply of a "prepare" call while the system VPN consent screen is open;
     * onActivityResult answers it and clears it.
     */
    private var prepareResult: MethodChannel.Result? = null


    /**
     * VPN_REQUEST_CODE ties the consent request to onActivityResult, and EVENT_CHANNEL must match
     * the name the Dart side listens on.
     */
    companion object {
        val NOLINK = "-2"
        val NOPORT = "-3"
        private const val VPN_REQUEST_CODE = 0
        private const val EVENT_CHANNEL = "com.dralatec.dralatec/vpn/event"
    }

    /**
     * FAILED.toString() gives "-1", the same error code that the other branches write as a
     * literal.
     */
    private val FAILED = -1

    //Logger service
    private val LOGGER_SERVICE_START = "loggerServiceStart"
    /**
     * These method names must match the strings Dart passes to invokeMethod; a name no branch
     * matches falls through to onVpnMethodCall and from there to notImplemented.
     */
    private val LOGGER_SERVICE_STOP = "loggerServiceStop"

    //핑체크
    private val PROXY_PROBER_STOP = "proxyProberStop"
    private val PROXY_PROBER_IS_RUNNING = "proxyProberIsRunning"
    private val PROXY_PROBER_RESULTS = "proxyProberResults"

    //서버주소 가져오기
    private val API_CONFIG_LOADER_START = "apiConfigLoaderStart"
    private val API_CONFIG_LOADER_STOP = "apiConfigLoaderStop"

    //광고완료
    private val ADX_SERVICE_ON_CREATIVE_ADX_SHOW = "adxServiceOnCreativeShow"
    private val AD_TASK_OVER = "adTaskOver"
    private val QUERY_VPN_START_TIME = "queryVpnStartTime"
    private val ADD_CONNECT_TIME = "addConnectTime"

    //결판
    private val REPORT_SHOW_SUCCESS = "reportShowSuccess"


    /**
     * Replaces the activity, creates the channel with this plugin as its handler, and records the
     * activity in FlutterTheRouter.activityHash under this plugin's hashCode, so registering the
     * same plugin again overwrites that entry rather than adding one. setupChannels calls it first
     * because every later step assumes the channel exists.
     */
    override fun registerWith(
        messenger: BinaryMessenger,
        activity: Activity
    ) {
        this.activity = activity
        channel =
            MethodChannel(messenger, "xvpn_core_plugin")
        channel.setMethodCallHandler(this)
        FlutterTheRouter.activityHash[hashCode()] = activity
    }

    /**
     * Each branch must answer result exactly once. Branches run by MmkvStore.launchWithPromise
     * pass an error handler or lambda first and the work second; the lambda forms shown turn the
     * exception into result.error with code "-1" and log it, so a failed cast or core call still
     * gets a reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            LOGGER_SERVICE_START -> MmkvStore.launchWithPromise(StartLoggerServiceErrorHandler(result, this)) {
                StartLoggerService(call, result, this)()
            }
            LOGGER_SERVICE_STOP -> {
                try {
                    Selvefen.loggerServiceStop()
                    result.success(null)
                    logWithTag("stop logger service")
                } catch (e: Exception) {
                    // Dart receives "-1" as the code and the exception text as details, while the
                    // message is fixed for each branch.
                    result.error(FAILED.toString(), "stop logger service error", e.toString())
                    logWithTag("logger service stop error --> $e")
                }
            }
            PROXY_PROBER_STOP -> {
                try {
                    Selvefen.proxyProberStop()
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "proxyProberStop is error", e.toString())
                    logWithTag("proxyProberStop error, error:$e")
                }
            }
            PROXY_PROBER_IS_RUNNING -> {
                try {
                    // Passes the core's answer straight through; nothing is cached here, so each
                    // call asks the core again.
                    result.success(Selvefen.proxyProberIsRunning())
                } catch (e: Exception) {
                    result.error("-1", "proxyProberIsRunning is error", e.toString())
                    logWithTag("proxyProberIsRunning error, error:$e")
                }
            }
            PROXY_PROBER_RESULTS -> {
                try {
                    result.success(Selvefen.proxyProberResults())
                } catch (e: Exception) {
                    result.error("-1", "proxyProberResults is error", e.toString())
                    logWithTag("proxyProberResults error, error:$e")
                }
            }
            API_CONFIG_LOADER_START -> {
                try {
                    // A missing key or a non-string value makes a cast throw, and the catch turns
                    // that into an error reply before the core is touched. The plugin itself is
                    // handed over as the loader's support set, so the core later reports through
                    // loadFinished and may ask loadFirebaseRemoteConfig for settings.
                    val arguments = call.arguments as Map<*, *>
                    val id = arguments["startID"] as String
                    val optionsJson = arguments["optionsJson"] as String
                    Selvefen.apiConfigLoaderStart(id, this, optionsJson)
                    // true only means that the loader was started; its outcome reaches Dart later
                    // as a "loadFinished" call.
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "apiConfigLoaderStart is error", e.toString())
                    logWithTag("apiConfigLoaderStart error, error:$e")
                }
            }
            API_CONFIG_LOADER_STOP -> {
                try {
                    Selvefen.apiConfigLoaderStop()
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "apiConfigLoaderStop is error", e.toString())
                    logWithTag("apiConfigLoaderStop error, error:$e")
                }
            }
            ADX_SERVICE_ON_CREATIVE_ADX_SHOW -> {
                try {
                    // Dart must send a plain string here; a map or null fails the cast and is
                    // reported as an error.
                    val creative = call.arguments as String
                    Selvefen.adxServiceOnCreativeShow(creative)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "adxServiceOnCreativeShow is error", e.toString())
                    logWithTag("adxServiceOnCreativeShow error, error:$e")
                }
            }
            AD_TASK_OVER -> {
                try {
                    val data = call.arguments as String
                    Selvefen.adTaskOver(this, data)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "adTaskOver is error", e.toString())
                    logWithTag("adTaskOver error, error:$e")
                }
            }
            QUERY_VPN_START_TIME -> {
                try {
                    //获取启动时间戳
                    val mmkv = MmkvStore.getMmkv()
                    // Reads the same key that clearVpnUnexpectedDisconnectionState removes, so
                    // after a clear this no longer returns the previous session's start time.
                    val startTime = mmkv.decodeLong("JJ_xvpn_start_time")
                    result.success(startTime)
                } catch (e: Exception) {
                    result.error("-1", "queryVpnStartTime is error", e.toString())
                    logWithTag("queryVpnStartTime error, error:$e")
                }
            }
            ADD_CONNECT_TIME -> {
                try {
                    // The seconds arrive as a string, not a number, so an int sent from Dart fails
                    // the cast and comes back as an error.
                    val connectSeconds = call.arguments as String
                    Selvefen.addConnectTime(this, connectSeconds)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("-1", "addConnectTime is error", e.toString())
                    logWithTag("addConnectTime error, error:$e")
                }
            }
            REPORT_SHOW_SUCCESS -> {
                try {
                    val success = call.arguments as Boolean
                    // The flag goes to the service as an extra under code 50, and Dart gets null
                    // at once without waiting for the service. On failure, generateError only
                    // logs; the reply is the result.error above.
                    BroadcastSender.sendToService(
                        activity, 50, mapOf(
                            "isShowSuccess" to success
                        )
                    )
                    result.success(null)
                } catch (e: Exception) {
                    result.error("-1", "reportShowSuccess is error", e.toString())
                    generateError(e, "XAPIMobileSDKPlugin die while $REPORT_SHOW_SUCCESS")
                }
            }
            "setCdnPreferredIps" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "update cdnPreferredIps fail", e.toString())
                logWithTag("update cdn preferred ips fail, error:$e")
            }) {
                setCdnPreferredIpsCall(call, result, this)
            }

            "setMainNodeId" -> MmkvStore.launchWithPromise(KeepConnectTaskErrorHandler(result, this)) {
                val mainNodeID = call.arguments as String

                // Throws IllegalStateException if registerWith has not run, so the error handler
                // replies and no broadcast is sent.
                ensureReady()

                // Send broadcast to VpnService to update mainNodeID
                BroadcastSender.sendToService(activity, 5, mapOf("mainNodeID" to mainNodeID))
                result.success(null)
            }

            "setConnectTaskNodeType" -> MmkvStore.launchWithPromise(SaveVpnConnectTaskNodeTypeErrorHandler(result, this)) {
                // Dart ints that fit in 32 bits arrive as Integer and larger ones as Long, so a
                // larger value fails this cast. The Boolean from encodeInt, telling whether the
                // write succeeded, is passed to Dart as it is.
                val connectTaskNodeType: Int = call.arguments as Int
                val res: Boolean = MmkvStore.getMmkv().encodeInt("connect_task_node_type", connectTaskNodeType)
                result.success(res)
            }

            "queryVpnConnectTaskNodeType" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "queryVpnConnectTaskNodeType is error", e.toString())
                logWithTag("queryVpnConnectTaskNodeType error, error:$e")
            }) {
                // Reads the key that setConnectTaskNodeType writes.
                val connectTaskNodeType = MmkvStore.getMmkv().decodeInt("connect_task_node_type")
                result.success(connectTaskNodeType)
            }

            "getXvpnGeoPath" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "getXvpnGeoPath is error", e.toString())
                logWithTag("getXvpnGeoPath error, error:$e")
            }) {
                result.success(Selvefen.xvpnGeoPath())
            }
            "ntpStart" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "ntpServiceStart fail", e.toString())
                logWithTag("ntp service start fail, error:$e")
            }) {
                NtpServiceStart(call, result, this)
            }
            "adxServiceStop" -> MmkvStore.launchWithPromise(AdxServiceStopErrorHandler(result, this)) {
                Selvefen.adxServiceStop()
                result.success(true)
            }
            "adxServiceUpdateCreatives" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "adxServiceUpdateCreatives is error", e.toString())
                logWithTag("adxServiceUpdateCreatives error, error:$e")
            }) {
                AdxUpdateCreativesContinuation(call, result)
            }
            "apiCallLoggerStop" -> MmkvStore.launchWithPromise(ApiCallLoggerStopErrorHandler(result, this)) {
                Selvefen.apiCallLoggerStop()
                result.success(true)
            }
            "apiCallLoggerFetchLogs" -> MmkvStore.launchWithPromise({ e ->
                result.error("-1", "apiCallLoggerFetchLogs is error", e.toString())
                logWithTag("apiCallLoggerFetchLogs error, error:$e")
            }) {
                FetchLogsContinuation(call, result)
            }
            "proxyProberStart" -> MmkvStore.launchWithPromise({ ProxyProberStartErrorHandler(result, this)(it) }) {
                ProxyProberStartHandler(call, this, result)()
            }
            "adxServiceStart" -> MmkvStore.launchWithPromise(AdxServiceStartErrorHandler(result, this), AdxServiceStartCall(call, result))
            "adxServiceFetchCreatives" -> MmkvStore.launchWithPromise { AdxFetchCreativesHandler(call, result)() }
            "adxServiceOnCreativeClick" -> MmkvStore.launchWithPromise({ AdxCreativeClickErrorHandler(result, this)(it) }) {
                AdxCreativeClickHandler(call, result)()
            }
            "adxServiceUpdateGroups" -> MmkvStore.launchWithPromise({ AdxUpdateGroupsErrorContinuation(it, result, this) }) {
                AdxUpdateGroupsContinuation(call, result)
            }
            "apiCallLoggerStart" -> MmkvStore.launchWithPromise(ApiCallLoggerStartErrorHandler(result, this), ApiCallLoggerStartCall(call, result))
            "apiCallLoggerGetStats" -> MmkvStore.launchWithPromise({ ApiCallLoggerStatsError(it, result, this) }) {
                GetApiCallLoggerStats(result)()
            }
            "apiServiceCancelCallApi" -> MmkvStore.launchWithPromise({ ApiCancelCallErrorHandler(result, this)(it) }) {
                ApiCancelCallHandler(call, this, result)()
            }
            "apiServiceUpdateConfig" -> MmkvStore.launchWithPromise({ ApiServiceUpdateConfigErrorContinuation(it, result, this) }) {
                ApiServiceUpdateConfigContinuation(call, result)
            }
            "assetRepositoryStart" -> MmkvStore.launchWithPromise({ AssetRepositoryStartError(it, result, this) }) {
                AssetRepositoryStart(call, result)
            }
            "assetRepositoryStop" -> MmkvStore.launchWithPromise({ AssetRepositoryStopErrorHandler(result, this)(it) }) {
                StopAssetRepository(result)()
            }
            "assetRepositoryQueryAssets" -> MmkvStore.launchWithPromise({ assetRepositoryQueryAssetsErrorHandler(it, result, this) }) {
                assetRepositoryQueryAssetsCall(call, result)
            }
            "assetRepositoryUpdateAssets" -> MmkvStore.launchWithPromise({ UpdateAssetsErrorHandler(result, this)(it) }) {
                assetRepositoryUpdateAssetsCall(call, result)
            }
            "isVpnUnexpectedlyDisconnected" -> MmkvStore.launchWithPromise({ IsVpnUnexpectedlyDisconnectedErrorHandler(result, this)(it) }) {
                checkUnexpectedDisconnectionState(result)
            }
            "clearVpnUnexpectedDisconnectionState" -> MmkvStore.launchWithPromise({ clearUnexpectedDisconnectionStateErrorHandler(it, result, this) }) {
                // Removes the abnormal-disconnect flag and its time along with the start and end
                // times, so a later queryVpnStartTime no longer sees the previous session.
                for (key in listOf("unknow_abnormal_connected_to_disconnect", "unknow_abnormal_connected_to_disconnect_time", "JJ_xvpn_start_time", "JJ_xvpn_end_time")) {
                    MmkvStore.getMmkv().remove(key)
                }
                result.success(null)
            }
            "isAdViewingInterrupted" -> MmkvStore.launchWithPromise({ AdViewingInterruptedError(it, result, this) }) {
                IsAdViewingInterrupted(result)
            }
            "clearAdViewInterruptionStatus" -> MmkvStore.launchWithPromise({ ClearAdViewInterruptionErrorHandler(result, this)(it) }) {
                ClearAbnormalConnectingFlags(result)()
            }
            "saveConnectStopForAd" -> MmkvStore.launchWithPromise({ SaveConnectStopForAdErrorContinuation(it, result, this) }) {
                SaveAdAbnormalConnectingFlag(result)
            }
            "clearVpnNormalDisconnectState" -> MmkvStore.launchWithPromise({ ClearNormalDisconnectErrorHandler(result, this)(it) }) {
                NormalDisconnectClearHandler(result)()
            }
            "queryScoreSweetTime" -> MmkvStore.launchWithPromise { ScoreSweetTimeHandler(call, result, this)() }
            "getFreePorts" -> MmkvStore.launchWithPromise { getFreePortsCall(call, result, this) }
            "getIpInfo" -> MmkvStore.launchWithPromise(GetIpInfoErrorHandler(result, this)) { GetIpInfo(call, result) }
            "getNtpTime" -> MmkvStore.launchWithPromise({ GetNtpTimeError(it, result, this) }) { GetNtpTime(result) }
            "queryXvpnGitCommit" -> MmkvStore.launchWithPromise({ queryXvpnGitCommitErrorHandler(it, result, this) }) {
                getGitCommitCall(result)
            }
            "queryXvpnVersion" -> MmkvStore.launchWithPromise({ queryXvpnVersionErrorHandler(it, result, this) }) {
                result.success(Selvefen.getCoreVersion())
            }
            "testInitGlobalLogger" -> MmkvStore.launchWithPromise({ testInitGlobalLoggerErrorHandler(it, result, this) }) {
                initGlobalLoggerCall(call, result)
            }
            "ntpServiceStart" -> MmkvStore.launchWithPromise { NtpServiceStart(call, result, this) }
            "extractTxz" -> MmkvStore.launchWithPromise({ ExtractTxzErrorContinuation(it, result, this) }) {
                XzFileDecompressContinuation(call, result)
            }
            "httpRequest" -> MmkvStore.launchWithPromise(HttpRequestErrorHandler(result, this)) {
                result.success(Selvefen.sendHttpRequest(call.arguments as String))
            }
            "sendLog" -> MmkvStore.launchWithPromise({ SendLogError(it, result, this) }) {
                Selvefen.loggerServiceAddLogs(call.arguments as String)
                result.success(null)
            }
            "setHttpHeader" -> MmkvStore.launchWithPromise({ SetHttpHeaderError(it, result, this) }) {
                SetGlobalHttpHeaders(call, this, result)()
            }
            "setGlobalTlsFingerprint" -> MmkvStore.launchWithPromise({ SetGlobalTlsFingerprintErrorHandler(result, this)(it) }) {
                SetGlobalTlsFingerprint(call, result, this)()
            }
            "setHttpProxyUrl" -> MmkvStore.launchWithPromise({ setHttpProxyUrlErrorHandler(it, result, this) }) {
                Selvefen.setGlobalHttpProxyUrl(call.arguments as String)
                result.success(null)
            }
            "saveMainNode" -> MmkvStore.launchWithPromise({ SaveMainNodeErrorHandler(result, this)(it) }) {
                SaveMainNode(call, this, result)()
            }
            "switchActiveProxyNodeChannel" -> MmkvStore.launchWithPromise({ SwitchActiveProxyNodeChannelErrorContinuation(it, result, this) }) {
                ProxyNodeIdContinuation(call, this, result)
            }
            "switchActiveProxyNodeChannelOnlyFirstOpenApp" -> MmkvStore.launchWithPromise({ SwitchActiveProxyNodeChannelOnlyFirstOpenAppErrorContinuation(it, result, this) }) {
                // These four branches reply true as soon as the broadcast is sent; the data Dart
                // asked for comes later through messageReceiver and the event channel, not through
                // this result.
                sendToService(27, result)
            }
            "getActiveProxyNodeChannel" -> MmkvStore.launchWithPromise({ GetActiveProxyNodeChannelError(it, result, this) }) {
                sendToService(28, result)
            }
            "getProxyNodeChannels" -> MmkvStore.launchWithPromise({ GetProxyNodeChannelsErrorHandler(result, this)(it) }) {
                sendToService(31, result)
            }
            "queryNetworkSpeed" -> MmkvStore.launchWithPromise({ QueryNetworkSpeedError(it, result, this) }) {
                sendToService(33, result)
            }
            "timeRemainReport" -> MmkvStore.launchWithPromise(method = TimeRemainReport(call, this, result))
            else -> onVpnMethodCall(call, result)
        }
    }

    /** The VPN control surface: permission, connect, disconnect and status queries. */
    private fun onVpnMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "prepare" -> {
                // VpnService.prepare returns null when this app already holds VPN consent, so Dart
                // gets true at once; otherwise the returned intent opens the system consent
                // screen.
                val intent = VpnService.prepare(activity)
                if (intent == null) {
                    result.success(true)
                } else {
                    // Answered from onActivityResult once the user has decided.
                    prepareResult = result
                    activity.startActivityForResult(intent, VPN_REQUEST_CODE)
                }
            }
            "prepared" -> result.success(VpnService.prepare(activity) == null)
            "connect" -> {
                // Each entry is stored under its own key, as startVpnConnection and its timers read them.
                val editor = activity.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS).edit()
                // Keys must be strings or the cast throws. Only String, Int, Long and Boolean
                // values are stored, and any other type, such as a Double, a list or null, is
                // skipped without an error. For example {"port": 1080, "host": "x"} stores an int
                // under port and a string under host.
                for ((key, value) in call.arguments as Map<*, *>) {
                    val name = key as String
                    when (value) {
                        is String -> editor.putString(name, value)
                        is Int -> editor.putInt(name, value)
                        is Long -> editor.putLong(name, value)
                        is Boolean -> editor.putBoolean(name, value)
                    }
                }
                // commit writes synchronously, so the entries are in place before
                // startV2RayService starts the service that reads them; apply writes
                // asynchronously and could still be pending when the service starts.
                editor.commit()
                VpnManager.startV2RayService(activity)
                // The null reply only means the start was requested; it does not wait for the
                // connection.
                result.success(null)
            }
            "disconnect" -> {
                // The argument must be an Int request id; Dart gets null as soon as
                // VpnManager.reportConnectReqId returns, without waiting for the service.
                VpnManager.reportConnectReqId(activity, call.arguments as Int)
                result.success(null)
            }
            "queryVpnStatus" -> sendToService(Configs.MSG_QUERY_VPN_STATUS, result)
            "queryVpnNetworkStatus" -> sendToService(Configs.MSG_QUERY_VPN_NETWORK_STATUS, result)
            "queryVpnConnectResult" -> sendToService(Configs.MSG_QUERY_VPN_CONNECT_RESULT, result)
            "queryVpnRemainingTime" -> sendToService(Configs.MSG_QUERY_VPN_REMAINING_TIME, result)
            "queryVpnMemory" -> sendToService(Configs.MSG_QUERY_VPN_MEMORY, result)
            "getAssetsDirectory" -> result.success(Utils.userAssetPath(activity))
            else -> result.notImplemented()
        }
    }

    /** Asks the service; its reply reaches Dart as a service message. */
    private fun sendToService(code: Int, result: MethodChannel.Result) {
        BroadcastSender.sendToService(activity, code, emptyMap())
        result.success(true)
    }

    /**
     * The order of steps matters. registerWith runs first so the channel exists, and
     * NativeHttpBridge gets its channel before being registered as the core's HTTP client. The
     * event stream handler and the receiver are in place before MSG_REGISTER_CLIENT is sent, so a
     * reply from the service can reach Dart.
     */
    fun setupChannels(messenger: BinaryMessenger) {
        registerWith(messenger, activity)
        NativeHttpBridge.initChannel(messenger)
        Selvefen.registerNativeHttpClient(NativeHttpBridge)
        EventChannel(messenger, EVENT_CHANNEL).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver, and
        // the filter admits only the activity-side action.
        ContextCompat.registerReceiver(activity, messageReceiver,
            IntentFilter(Configs.BROADCAST_ACTION_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED)
        BroadcastSender.sendToService(activity, Configs.MSG_REGISTER_CLIENT, emptyMap())
    }

    /**
     * The host activity must forward its results here. Only VPN_REQUEST_CODE is handled: consent
     * is true only for RESULT_OK, and prepareResult is cleared so a later result cannot answer the
     * same call twice. With no pending prepare, the ?. skips the reply.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != VPN_REQUEST_CODE) return
        prepareResult?.success(resultCode == Activity.RESULT_OK)
        prepareResult = null
    }

    /** Tells the service that the app is finishing (102) and stops listening to it. */
    fun unregisterMessageReceiver() {
        // The service is told before the receiver is removed. unregisterReceiver throws
        // IllegalArgumentException if the receiver is not registered, so this must follow
        // setupChannels and run only once per registration.
        BroadcastSender.sendToService(activity, 102, emptyMap())
        activity.unregisterReceiver(messageReceiver)
    }

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A message without a "key" extra reads as 0. Key 100 is answered to the service with
            // 101 first, and the message is still forwarded to Dart like every other key.
            val key = intent.getIntExtra("key", 0)
            if (key == 100) {
                BroadcastSender.sendToService(activity, 101, emptyMap())
            }
            val message = HashMap<String, Any?>()
            // Every extra, "key" included, is copied into a map for Dart; a value of a type the
            // Flutter standard codec cannot encode would make success throw.
            intent.extras?.let { extras -> extras.keySet().forEach { message[it] = extras.get(it) } }
            eventSink?.success(message)
        }
    }

    /**
     * Returns whichever activity registerWith set last.
     */
    fun getActivity(): Activity = activity

    private fun ensureReady() {
        // check throws IllegalStateException with this message when the channel is missing.
        check(::channel.isInitialized) { "xvpn_core_plugin channel is not set up" }
    }

    /**
     * Only logs; the caller still has to send the error reply itself.
     */
    private fun generateError(e: Exception, msg: String) {
        logWithTag("$msg, error:$e")
    }

    /** Sends the traffic log that the service cached while the app was gone, then removes it. */
    fun uploadCachedTrafficLogs() {
        val cache = File(activity.filesDir, "traffic_log_cache.txt")
        // A missing file means nothing was cached, and the method returns without doing anything.
        if (!cache.exists()) return
        val logs = cache.readText()
        // An empty file is not sent but is still deleted. If loggerServiceAddLogs throws, the
        // delete is skipped and the file stays for the next call.
        if (logs.isNotEmpty()) {
            Selvefen.loggerServiceAddLogs(logs)
        }
        cache.delete()
    }

    private fun invokeOnMain(method: String, arguments: Any?) {
        // Posting returns at once and the posts run in order on the main thread. No reply callback
        // is given, so whatever Dart returns is ignored.
        mainHandler.post { channel.invokeMethod(method, arguments) }
    }

    /**
     * Relays the proxy prober's callbacks to Dart through invokeOnMain, using this plugin's
     * channel because the class is inner. The core's IsCanceled parameter is sent under the key
     * "isCanceled".
     */
    inner class ProxyProberListener : ProxyProberSupportSet {
        override fun onProgressUpdated(info: String?, progress: Double, log: String?) {
            invokeOnMain("onProgressUpdated", mapOf("info" to info, "progress" to progress, "log" to log))
        }

        override fun onFinished(info: String?, result: Boolean, IsCanceled: Boolean, log: String?) {
            invokeOnMain("onFinished", mapOf("info" to info, "result" to result, "isCanceled" to IsCanceled, "log" to log))
        }
    }

    /**
     * Called by the core for a loader started from apiConfigLoaderStart; the arguments reach Dart
     * as a map under "loadFinished".
     */
    override fun loadFinished(info: String?, result: Boolean, log: String?) {
        invokeOnMain("loadFinished", mapOf("info" to info, "result" to result, "log" to log))
    }

    /**
     * Runs inside launchWithPromise because Tasks.await blocks until Firebase has fetched and
     * activated, and Tasks.await throws if it is called on the main thread. Failures, including a
     * fetch error or a missing path key, go to RemoteConfigLoadErrorContinuation along with the
     * callback. With a null callback the value is computed and then dropped.
     */
    override fun loadFirebaseRemoteConfig(namespace: String?, jsonPath: String?, callback: ApiConfigFirebaseRemoteConfigLoadCallback?) {
        MmkvStore.launchWithPromise({ RemoteConfigLoadErrorContinuation(it, callback) }) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            Tasks.await(remoteConfig.fetchAndActivate())
            // The value at the dotted jsonPath inside the namespace parameter's JSON, or all of it.
            var value: Any = remoteConfig.getString(namespace ?: "")
            // Example: the parameter holds {"a":{"b":3}} and jsonPath is "a.b", so the loop takes
            // a and then b, and onSuccess gets "3". A null or empty jsonPath passes the whole
            // string. A missing key makes JSONObject.get throw JSONException, and a path through a
            // value that is not an object makes the cast throw.
            if (!jsonPath.isNullOrEmpty()) {
                value = JSONObject(value as String)
                for (key in jsonPath.split(".")) {
                    value = (value as JSONObject).get(key)
                }
            }
            // toString turns a nested object into its JSON text and leaves a string as it is.
            callback?.onSuccess(value.toString())
        }
    }

    fun logWithTag(msg: String) {
        // Writes at debug level under the tag "XvpnCorePlugin"; every error branch above logs
        // through here.
        android.util.Log.d("XvpnCorePlugin", msg)
    }

    /**
     * The core's logger entry point; a null msg is logged as the text "null" by the string
     * template.
     */
    override fun Log(msg: String?) {
        logWithTag("$msg")
    }
}
