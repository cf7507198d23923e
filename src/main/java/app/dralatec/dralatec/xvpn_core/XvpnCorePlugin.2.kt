package app.dralatec.dralatec.xvpn_core

import app.dralatec.dralatec.vpn.util.BroadcastSender
import app.dralatec.dralatec.vpn.util.MmkvStore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import selvefen.Selvefen

/**
 * Native bridge for the xvpn mobile SDK. Each SDK call runs inside `launchOnIO`;
 * failures are reported back to Flutter through its `errHandler`.
 */
class XvpnCorePlugin {

    /**
     * Method-channel handler.
     */
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch answers `result` itself; the branches with an errHandler also answer once on
        // failure, with code "-1" and the exception text as details.
        when (call.method) {
            "setCdnPreferredIps" -> launchOnIO(errHandler = { e ->
                result.error("-1", "update cdnPreferredIps fail", e.toString())
                logWithTag("update cdn preferred ips fail, error:$e")
            }) {
                // A non-String argument throws ClassCastException inside the launched block, so
                // errHandler reports it as "update cdnPreferredIps fail".
                Selvefen.setCdnPreferredIps(call.arguments as String)
                logWithTag("setCdnPreferredIps")
                result.success(null)
            }

            "setMainNodeId" -> launchOnIO {
                val mainNodeID = call.arguments as String

                // Runs before the broadcast so the service is only told about the new node id
                // after this step returns.
                ensureReady()

                // Send broadcast to VpnService to update mainNodeID
                BroadcastSender.sendToService(activity, 5, mapOf("mainNodeID" to mainNodeID))
                result.success(null)
            }

            "setConnectTaskNodeType" -> launchOnIO {
                // The cast accepts only a boxed Int; the Flutter standard codec sends a Dart int
                // too large for 32 bits as Long, which fails here.
                val connectTaskNodeType: Int = call.arguments as Int
                // Same key as queryVpnConnectTaskNodeType reads; renaming one without the other
                // loses the stored value.
                val res: Boolean = MmkvStore.getInstance().encodeInt("connect_task_node_type", connectTaskNodeType)
                // Flutter gets encodeInt's Boolean result rather than null.
                result.success(res)
            }

            "queryVpnConnectTaskNodeType" -> launchOnIO(errHandler = { e ->
                result.error("-1", "queryVpnConnectTaskNodeType is error", e.toString())
                logWithTag("queryVpnConnectTaskNodeType error, error:$e")
            }) {
                val connectTaskNodeType = MmkvStore.getInstance().decodeInt("connect_task_node_type")
                result.success(connectTaskNodeType)
            }

            "getXvpnGeoPath" -> launchOnIO(errHandler = { e ->
                result.error("-1", "getXvpnGeoPath is error", e.toString())
                logWithTag("getXvpnGeoPath error, error:$e")
            }) {
                result.success(Selvefen.xvpnGeoPath())
            }
            "ntpStart" -> launchOnIO(errHandler = { e ->
                result.error("-1", "ntpServiceStart fail", e.toString())
                logWithTag("ntp service start fail, error:$e")
            }) {
                Selvefen.ntpStart()
                result.success(null)
            }
            "adxServiceStop" -> launchOnIO {
                Selvefen.adxServiceStop()
                result.success(true)
            }
            "adxServiceUpdateCreatives" -> launchOnIO(errHandler = { e ->
                result.error("-1", "adxServiceUpdateCreatives is error", e.toString())
                logWithTag("adxServiceUpdateCreatives error, error:$e")
            }) {
                Selvefen.adxServiceUpdateCreatives(call.arguments as String)
                result.success(true)
            }
            "apiCallLoggerStop" -> launchOnIO {
                Selvefen.apiCallLoggerStop()
                result.success(true)
            }
            "apiCallLoggerFetchLogs" -> launchOnIO(errHandler = { e ->
                result.error("-1", "apiCallLoggerFetchLogs is error", e.toString())
                logWithTag("apiCallLoggerFetchLogs error, error:$e")
            }) {
                result.success(Selvefen.apiCallLoggerFetchLogs())
            }
            else -> result.notImplemented()
        }
    }
}
