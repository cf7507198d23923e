/*
 * Bridges a Flutter app to an Android VPN service. Method calls on "xvpn_core_method" store
 * connection settings in shared preferences and send start, stop and query messages to the
 * service. A broadcast receiver turns the service's state messages back into the status and error
 * fields, into events on two event channels, and into replies for pending delay measurements. The
 * receiver and most calls read the context from activityBinding, so the activity must be attached
 * before any method call arrives. The receiver and the method handler both run on the main thread
 * and share isRunning, vpnStatus, vpnError and measureDelayCallback.
 */
package app.renvoto.xvpn_core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import app.renvoto.vpn.Configs
import app.renvoto.vpn.service.V2RayServiceManager
import app.renvoto.vpn.util.MessageUtil
import app.renvoto.vpn.util.Utils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import xraysdk.Xraysdk

class XvpnCorePlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private val TAG = "XvpnCorePlugin"

  private lateinit var methodChannel : MethodChannel
  private lateinit var statusChannel : EventChannel
  private lateinit var eventChannel : EventChannel
  /**
   * Reply chain for delay measurements that are still waiting; null means none is pending. Every
   * branch that invokes it also clears it, so each Flutter result is answered once.
   */
  private var measureDelayCallback : ((Int) -> Unit)? = null
  /**
   * Set only from service broadcasts and reset on activity attach. It decides whether connect
   * restarts the service and whether measureDelay answers -1 at once.
   */
  private var isRunning : Boolean = false
  /**
   * Changed only through updateVpnStatus, so the status stream sees real transitions only.
   */
  private var vpnStatus : VpnStatus = VpnStatus.DISCONNECTED
  /**
   * Last start error. Cleared when a start begins and on MSG_STATE_START_SUCCESS, and read back by
   * getLastConnectError.
   */
  private var vpnError : VpnError = VpnError.NO_ERROR
  /**
   * lateinit: reading it before onAttachedToActivity throws, which covers every method call that
   * needs a context.
   */
  private lateinit var activityBinding : ActivityPluginBinding

  // Receives state messages broadcast by the VPN service
  private val mMsgReceiver = object : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        // The integer "key" extra picks the branch. Values that match no branch are ignored.
        when (intent?.getIntExtra("key", 0)) {
            Configs.MSG_STATE_RUNNING -> {
                Log.d(TAG, "MSG_STATE_RUNNING")
                isRunning = true
            }
            Configs.MSG_STATE_NOT_RUNNING -> {
                Log.d(TAG, "MSG_STATE_NOT_RUNNING")
                isRunning = false
                updateVpnStatus(VpnStatus.DISCONNECTED)
                // With the service not running, a pending measurement can never complete, so its
                // callers get -1.
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_STATE_START_SUCCESS -> {
                Log.d(TAG, "MSG_STATE_START_SUCCESS")
                isRunning = true
                updateVpnStatus(VpnStatus.CONNECTED)
                updateVpnError(VpnError.NO_ERROR)
            }
            // Failure branches record the error but leave vpnStatus as it was, for example
            // CONNECTING.
            Configs.MSG_STATE_START_FAILURE -> {
                Log.d(TAG, "MSG_STATE_START_FAILURE")
                updateVpnError(VpnError.SERVICE_ERROR)
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_STATE_START_FAILURE_MEASURE -> {
                Log.d(TAG, "MSG_STATE_START_FAILURE_MEASURE")
                updateVpnError(VpnError.MEASURE_ERROR)
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_STATE_START_FAILURE_CONFIG -> {
                Log.d(TAG, "MSG_STATE_START_FAILURE_CONFIG")
                updateVpnError(VpnError.CONFIG_ERROR)
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_STATE_START_FAILURE_ABORT -> {
                Log.d(TAG, "MSG_STATE_START_FAILURE_ABORT")
                updateVpnError(VpnError.MEASURE_ABORT)
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_STATE_STOP_SUCCESS -> {
                Log.d(TAG, "MSG_STATE_STOP_SUCCESS")
                isRunning = false
                updateVpnStatus(VpnStatus.DISCONNECTED)
                measureDelayCallback?.invoke(-1)
                measureDelayCallback = null
            }
            Configs.MSG_MEASURE_DELAY_SUCCESS -> {
                Log.d(TAG, "MSG_MEASURE_DELAY_SUCCESS")
                // The delay stays -1 unless "content" parses as an integer: "120" gives 120, while
                // "abc" or a missing extra gives -1.
                var delayMillis = -1
                val content = intent.getStringExtra("content")
                if (content != null) {
                  try{
                    delayMillis = content.toInt()
                  } catch (e: Exception) {
                    Log.d(TAG, "Convert dealy time error: $e")
                  }
                }
                if (measureDelayCallback != null) {
                  measureDelayCallback?.invoke(delayMillis)
                  measureDelayCallback = null
                }
            }
            Configs.MSG_MEASURE_DELAY_FAILURE -> {
                Log.d(TAG, "MSG_MEASURE_DELAY_FAILURE")
                if (measureDelayCallback != null) {
                  measureDelayCallback?.invoke(-1)
                  measureDelayCallback = null
                }
            }
            Configs.MSG_STATE_SPEED -> {
              Log.d(TAG, "MSG_STATE_SPEED")
              // The speed text is passed to the event stream unparsed.
              val content = intent.getStringExtra("content")
              if (content != null) {
                XvpnEventNotifyer.notifyEvent(VpnEvents.SPEED, content)
              }
            }
            Configs.MSG_CONNECTIVITY_ONLINE -> {
              Log.d(TAG, "MSG_CONNECTIVITY_ONLINE")
              XvpnEventNotifyer.notifyEvent(VpnEvents.ONLINE, "")
            }
            Configs.MSG_CONNECTIVITY_OFFLINE -> {
              Log.d(TAG, "MSG_CONNECTIVITY_OFFLINE")
              XvpnEventNotifyer.notifyEvent(VpnEvents.OFFLINE, "")
            }
            Configs.MSG_CONNECTIVITY_LOCAL_OFFLINE -> {
              Log.d(TAG, "MSG_CONNECTIVITY_LOCAL_OFFLINE")
              XvpnEventNotifyer.notifyEvent(VpnEvents.LOCALOFFLINE, "")
            } 
            Configs.MSG_AUTO_DISCONNECT_TIME -> {
              Log.d(TAG, "MSG_AUTO_DISCONNECT_TIME")
              // "content" is read as a deadline in uptime seconds and sent on as seconds
              // remaining. With uptime 1000 s and content "1600", the event carries "600". A past
              // deadline gives a negative value.
              val content = intent.getStringExtra("content")
              if (content != null) {
                try{
                  // uptimeMillis stops while the device is in deep sleep, so both values must come
                  // from the same clock.
                  val currentTime = SystemClock.uptimeMillis() / 1000
                  val overTime = content.toInt()
                  val remainingTime = overTime - currentTime
                  Log.d(TAG, "current time:$currentTime, over time:$overTime remaining time: $remainingTime")
                  XvpnEventNotifyer.notifyEvent(VpnEvents.AUTODISCONNECTTIME, "$remainingTime")
                } catch (e: Exception) {
                  Log.d(TAG, "Convert dealy time error: $e")
                }
              }                         
            }           
        }
    }
  }

  /**
   * Registers one method channel and two event channels. Their streams are fed by the notifier
   * objects, which the receiver and updateVpnStatus call.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "xvpn_core_method")
    methodChannel.setMethodCallHandler(this)

    statusChannel = EventChannel(flutterPluginBinding.binaryMessenger, "xvpn_core_status")
    statusChannel.setStreamHandler(XvpnStatusNotifyer)

    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "xvpn_core_event")
    eventChannel.setStreamHandler(XvpnEventNotifyer)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Read on every call, so a call that arrives while no activity is attached fails here.
    val context: Context = activityBinding.activity.applicationContext
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "getUnusePort" -> {
        // The count must arrive as an Int, or the cast throws. It is widened to Long for the SDK
        // call.
        val count = call.arguments as Int
        val freePorts = Xraysdk.getFreePorts(count.toLong());
        result.success(freePorts)
      }      
      "connect" -> {
        val arguments = call.arguments as Map<*, *>
        // Each list argument becomes a HashSet, so duplicates collapse. A missing or null list
        // becomes an empty set.
        val apps = if (arguments["apps"] != null) {
          (arguments["apps"] as ArrayList<String>).toHashSet()
        } else {
          HashSet<String>()
        }
        val watchTags = if (arguments["watchTags"] != null) {
          (arguments["watchTags"] as ArrayList<String>).toHashSet()
        } else {
          HashSet<String>()
        }  
        val checkUrls = if (arguments["checkUrls"] != null) {
          (arguments["checkUrls"] as ArrayList<String>).toHashSet()
        } else {
          HashSet<String>()
        }                      
        // The service gets its settings through these preferences. The casts run before commit, so
        // a missing or mistyped argument throws and nothing is stored. commit writes
        // synchronously, so the values are in place before the start is requested.
        val shared = context.getSharedPreferences(Configs.TAG, Context.MODE_MULTI_PROCESS)
        shared.edit().apply {
          putInt("socksPort", arguments["socksPort"] as Int)
          putInt("dnsPort", arguments["dnsPort"] as Int)
          putString("config", arguments["config"] as String)
          putString("serverAddress", arguments["serverAddress"] as String)
          putString("measureUrl", arguments["measureUrl"] as String)
          putBoolean("bypassApps", arguments["bypassApps"] as Boolean)
          putStringSet("apps", apps)
          putInt("xRayLoggerMaxLines", arguments["xRayLoggerMaxLines"] as Int)
          putBoolean("xRayLoggerEnabled", arguments["xRayLoggerEnabled"] as Boolean)
          putInt("autoDisconnectTimeout", arguments["autoDisconnectTimeout"] as Int)
          putStringSet("watchTags", watchTags)
          putBoolean("inputDebugLog", arguments["inputDebugLog"] as Boolean)
          putStringSet("checkUrls", checkUrls)
        }.commit()
        // If the service is already running, it is stopped, and the start is posted 500 ms later
        // on the main looper instead of running immediately.
        if (!isRunning) {
          startV2RayVpnService()
        } else {
          Log.d(TAG, "stopV2RayVpnService - 1")
          stopV2RayVpnService()
          Handler(Looper.getMainLooper()).postDelayed({
            startV2RayVpnService()
          }, 500)
        }
        // Replies before the service reports anything. Success or failure reaches Flutter later
        // through the status stream and getLastConnectError.
        result.success(null)
      }
      "disconnect" -> {  
        Log.d(TAG, "stopV2RayVpnService - 2")
        stopV2RayVpnService()
        result.success(null)
      }
      "prepare" -> {
         // prepare returns an intent only when the user still has to grant VPN consent.
         val intent = VpnService.prepare(context)
         if (intent != null) {
           var listener : PluginRegistry.ActivityResultListener? = null
           // The listener removes itself after its first callback and returns true to claim the
           // result. It answers true only for request code 0, used below, together with -1, which
           // is Activity.RESULT_OK.
           listener = PluginRegistry.ActivityResultListener  { requestCode, resultCode, _ ->
               result.success((requestCode == 0) && (resultCode  == -1))
               if (listener != null) {
                 activityBinding.removeActivityResultListener(listener)
               }
               true
           }
           activityBinding.addActivityResultListener(listener)
           activityBinding.activity.startActivityForResult(intent, 0)
         } else {
           result.success(true)
         }
      
      }
      "prepared" -> {
        // Checks consent without showing the prompt.
        val intent = VpnService.prepare(context)
        result.success(intent == null)
      }
      "getLastConnectError" -> {
        result.success(vpnError.value)
      }
      "syncQueryCurrentStatus" -> {
        result.success(vpnStatus.value)
      }
      "queryCurrentStatus" -> {
        // Emits the current status even if it has not changed, then sends a connectivity query to
        // the service.
        XvpnStatusNotifyer.notifyStatus(vpnStatus)
        MessageUtil.sendMsg2Service(context, Configs.MSG_CONNECTIVITY_QUERY, "")
        result.success(null)
      }
      "queryRemainTime" -> {
        MessageUtil.sendMsg2Service(context, Configs.MSG_QUERY_REMAINING_TIME, "")
        result.success(null)
      }      
      "measureDelay" -> {
        // Example: while the service runs, call A sets the callback and sends one
        // MSG_MEASURE_DELAY. Call B arrives before the reply and wraps A's callback instead of
        // sending again. A broadcast with "120" then answers A and then B with 120.
        if (!isRunning) {
          result.success(-1)
        } else if (measureDelayCallback == null) {
          measureDelayCallback = {
            result.success(it)
          }
          MessageUtil.sendMsg2Service(activityBinding.activity.applicationContext, Configs.MSG_MEASURE_DELAY, "")
        } else {
          // A measurement is already pending: this caller gets its result too.
          val pending = measureDelayCallback
          measureDelayCallback = { pending?.invoke(it); result.success(it) }
        }
      }     
      "getAssetsDirectory" -> {
        val path = Utils.userAssetPath(activityBinding.activity.applicationContext)
        result.success(path)
      }
      "getLogsDirectory" -> {
        val path = ""
        result.success(path)
      }
      "getConfigsDirectory" -> {
        val path = ""
        result.success(path)
      }
      else -> result.notImplemented()
    }
  }

  /**
   * The broadcast receiver is not touched here. It stays registered until onDetachedFromActivity.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
    eventChannel.setStreamHandler(null)
    statusChannel.setStreamHandler(null)
  }

  /**
   * isRunning starts false until the service broadcasts otherwise. On Android 13 and later the
   * receiver is registered as not exported. MSG_REGISTER_CLIENT is sent only after registration,
   * so a broadcast sent in response is already caught.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding
    isRunning = false
    val context = binding.activity.applicationContext
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ContextWrapper(context).registerReceiver(mMsgReceiver, IntentFilter(Configs.BROADCAST_ACTION_ACTIVITY), Context.RECEIVER_NOT_EXPORTED)
    } else {
      ContextWrapper(context).registerReceiver(mMsgReceiver, IntentFilter(Configs.BROADCAST_ACTION_ACTIVITY))
    }
    MessageUtil.sendMsg2Service(context, Configs.MSG_REGISTER_CLIENT, "")
  }

  override fun onDetachedFromActivity() {
    val context = activityBinding.activity.applicationContext
    ContextWrapper(context).unregisterReceiver(mMsgReceiver)
  }

  /**
   * Only the binding is swapped. The receiver is registered on the application context, which
   * outlives the recreated activity, so it is not registered again.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activityBinding = binding
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  /**
   * Emits only on change: CONNECTING followed by CONNECTING sends one event.
   */
  private fun updateVpnStatus(status: VpnStatus) {
    if (vpnStatus != status) {
      Log.d(TAG, "${vpnStatus} -> ${status}")
      vpnStatus = status
      XvpnStatusNotifyer.notifyStatus(vpnStatus)
    }
  }

  private fun updateVpnError(error: VpnError) {
    vpnError = error
  }

  /**
   * Without VPN consent this returns silently. No start happens, the status stays unchanged, and
   * connect still reports success.
   */
  private fun startV2RayVpnService() {
    val context = activityBinding.activity.applicationContext
    val intent = VpnService.prepare(context)
    if (intent != null) {
      // VPN permission has not been granted yet
      return
    }
    updateVpnStatus(VpnStatus.CONNECTING)
    updateVpnError(VpnError.NO_ERROR)
    V2RayServiceManager.startV2RayVpnService(context)
  }
  /**
   * Does not change vpnStatus. DISCONNECTED is set only when the service broadcasts
   * MSG_STATE_STOP_SUCCESS or MSG_STATE_NOT_RUNNING.
   */
  private fun stopV2RayVpnService() {
    val context = activityBinding.activity.applicationContext
    V2RayServiceManager.stopV2RayVpnService(context)
  }

}
