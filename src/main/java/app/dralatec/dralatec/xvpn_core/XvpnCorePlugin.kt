package app.dralatec.dralatec.xvpn_core

import android.app.Activity
import app.dralatec.dralatec.vpn.util.BroadcastSender
import app.dralatec.dralatec.vpn.util.MmkvStore
import ie.i_2
import ie.j_2
import selvefen.Selvefen

class XvpnCorePlugin : FlutterTheRouter.Plugin, j_2.MethodCallHandler,
    selvefen.Logger {
    private var activity: Activity? = null
    private lateinit var channel: j_2


    companion object {
        val NOLINK = "-2"
        val NOPORT = "-3"
    }

    /**
     * FAILED.toString() is "-1", which matches the literal code used by the other error replies.
     */
    private val FAILED = -1

    //Logger service
    private val LOGGER_SERVICE_START = "loggerServiceStart"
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


    override fun registerWith(
        messenger: BinaryMessenger,
        activity: Activity
    ) {
        // This activity is kept for later broadcasts and also stored in the shared map, keyed by
        // this plugin's hash code.
        this.activity = activity
        channel =
            j_2(messenger, "xvpn_core_plugin")
        channel.setMethodCallHandler(this)
        FlutterTheRouter.activityHash[hashCode()] = activity
    }

    override fun onMethodCall(call: i_2, result: j_2.d_2) {
        when (call.method) {
            LOGGER_SERVICE_START -> {
                try {
                    logWithTag("start logger service")
                    // Passing this plugin as the sdk logger routes sdk messages through Log below,
                    // so they reach logcat under the same tag as this plugin's own messages.
                    Selvefen.loggerServiceStart(this)
                    logWithTag("start logger service successful")
                    // The success reply is sent only after start returns, so a throwing start
                    // yields only the error reply.
                    result.success(null)
                } catch (e: Exception) {
                    result.a(
                        FAILED.toString(),
                        "start logger service error:" + e.localizedMessage,
                        e.toString()
                    )
                    logWithTag("start logger service error:$e")
                }
            }
            LOGGER_SERVICE_STOP -> {
                try {
                    Selvefen.loggerServiceStop()
                    result.success(null)
                    logWithTag("stop logger service")
                } catch (e: Exception) {
                    result.a(FAILED.toString(), "stop logger service error", e.toString())
                    logWithTag("logger service stop error --> $e")
                }
            }
            PROXY_PROBER_STOP -> {
                try {
                    Selvefen.proxyProberStop()
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "proxyProberStop is error", e.toString())
                    logWithTag("proxyProberStop error, error:$e")
                }
            }
            PROXY_PROBER_IS_RUNNING -> {
                try {
                    val aBoolean = Selvefen.proxyProberIsRunning()
                    result.success(aBoolean)
                } catch (e: Exception) {
                    result.a("-1", "proxyProberIsRunning is error", e.toString())
                    logWithTag("proxyProberIsRunning error, error:$e")
                }
            }
            PROXY_PROBER_RESULTS -> {
                try {
                    val proxyProberResults = Selvefen.proxyProberResults()
                    result.success(proxyProberResults)
                } catch (e: Exception) {
                    result.a("-1", "proxyProberResults is error", e.toString())
                    logWithTag("proxyProberResults error, error:$e")
                }
            }
            API_CONFIG_LOADER_START -> {
                try {
                    // The arguments must be a map in which both "startID" and "optionsJson" are
                    // strings. A missing key or a value of another type throws on the cast, so the
                    // loader is never started and the caller gets error code "-1".
                    val apiConfigLoaderStartCallDataClass = call.b as Map<*, *>
                    val id = apiConfigLoaderStartCallDataClass["startID"] as String
                    val configProbesUrl = apiConfigLoaderStartCallDataClass["optionsJson"] as String
                    Selvefen.apiConfigLoaderStart(id, this, configProbesUrl)
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "apiConfigLoaderStart is error", e.toString())
                    logWithTag("apiConfigLoaderStart error, error:$e")
                }
            }
            API_CONFIG_LOADER_STOP -> {
                try {
                    Selvefen.apiConfigLoaderStop()
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "apiConfigLoaderStop is error", e.toString())
                    logWithTag("apiConfigLoaderStop error, error:$e")
                }
            }
            ADX_SERVICE_ON_CREATIVE_ADX_SHOW -> {
                try {
                    // The creative must arrive as a plain string.
                    val creative = call.b as String
                    Selvefen.adxServiceOnCreativeShow(creative)
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "adxServiceOnCreativeShow is error", e.toString())
                    logWithTag("adxServiceOnCreativeShow error, error:$e")
                }
            }
            AD_TASK_OVER -> {
                try {
                    val data = call.b as String
                    Selvefen.adTaskOver(this, data)
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "adTaskOver is error", e.toString())
                    logWithTag("adTaskOver error, error:$e")
                }
            }
            QUERY_VPN_START_TIME -> {
                try {
                    //获取启动时间戳
                    val mmkv = MmkvStore.getMmkv()
                    // A key that was never written decodes as 0, so the caller gets 0 rather than
                    // an error when no start time has been stored.
                    val startTime = mmkv.decodeLong("JJ_xvpn_start_time")
                    result.success(startTime)
                } catch (e: Exception) {
                    result.a("-1", "queryVpnStartTime is error", e.toString())
                    logWithTag("queryVpnStartTime error, error:$e")
                }
            }
            ADD_CONNECT_TIME -> {
                try {
                    // The connect seconds must be sent as a string, not a number. An integer
                    // argument fails the cast and returns error code "-1".
                    val connectSeconds = call.b as String
                    Selvefen.addConnectTime(this, connectSeconds)
                    result.success(true)
                } catch (e: Exception) {
                    result.a("-1", "addConnectTime is error", e.toString())
                    logWithTag("addConnectTime error, error:$e")
                }
            }
            REPORT_SHOW_SUCCESS -> {
                try {
                    // The argument must be a Boolean. A null or any other type throws before
                    // anything is broadcast.
                    val success = call.b as Boolean
                    // The activity saved in registerWith is passed to the sender, along with the
                    // code 50 and the flag under "isShowSuccess".
                    BroadcastSender.sendToService(
                        activity, 50, mapOf(
                            "isShowSuccess" to success
                        )
                    )
                    result.success(null)
                } catch (e: Exception) {
                    generateError(e, "XAPIMobileSDKPlugin die while $REPORT_SHOW_SUCCESS")
                }
            }
        }
    }

    private fun logWithTag(msg: String) {
        android.util.Log.d("XvpnCorePlugin", msg)
    }

    override fun Log(msg: String?) {
        // The string template turns a null message into the text "null" instead of throwing.
        logWithTag("$msg")
    }
}
