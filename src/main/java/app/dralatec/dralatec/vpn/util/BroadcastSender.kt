/*
 * Builds an intent for the given action, limits delivery to the package in Configs.PACKAGE_NAME,
 * adds the integer under "key" plus each map entry as extras, and broadcasts it; the two helpers
 * only choose the action.
 */
package app.dralatec.dralatec.vpn.util

import android.content.Context
import android.content.Intent
import app.dralatec.dralatec.vpn.Configs
import java.io.Serializable

object BroadcastSender {
    /** 发送全局广播 **/

    fun sendBroadcast(context: Context, action: String,value: Int, content: Map<String, Any?>): Unit {
        try {
            val intent = Intent()
            intent.action = action
            intent.`package` = Configs.PACKAGE_NAME
            // A content entry named "key" is put afterwards and replaces this value.
            intent.putExtra("key", value)
            for (mutableEntry in content.entries)
                // Values must be Serializable; any other value throws ClassCastException, which
                // the catch prints, and nothing is sent.
                intent.putExtra(mutableEntry.key as String?, mutableEntry.value as Serializable?)
            context.sendBroadcast(intent)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    fun sendToService(ctx: Context, value: Int, content: Map<String, Any?>): Unit {
        sendBroadcast(ctx, Configs.BROADCAST_ACTION_SERVICE, value,content)
    }

    fun sendToActivity(ctx: Context, value: Int, content: Map<String, Any?>): Unit {
        sendBroadcast(ctx, Configs.BROADCAST_ACTION_ACTIVITY, value,content)
    }

}
