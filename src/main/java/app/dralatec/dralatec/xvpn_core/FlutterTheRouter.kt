/*
 * Activities are stored in one shared HashMap with no locking, and nothing in this object adds or
 * removes entries.
 */
package app.dralatec.dralatec.xvpn_core

import android.app.Activity
import io.flutter.plugin.common.BinaryMessenger

/**
 * Plugins that register themselves with a messenger and an activity; the activities are kept by
 * the plugin's hash code.
 */
object FlutterTheRouter {
    val activityHash = HashMap<Int, Activity>()

    interface Plugin {
        fun registerWith(messenger: BinaryMessenger, activity: Activity)
    }
}
