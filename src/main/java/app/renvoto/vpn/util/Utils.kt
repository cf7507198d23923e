/*
 * Resolves the private assets directory, which getDir creates if it is absent; a null context
 * gives an empty string.
 */
package app.renvoto.vpn.util

import android.content.Context
import app.renvoto.vpn.Configs

object Utils {
    fun userAssetPath(context: Context?): String {
        if (context == null) {
            return ""
        } else {
            return context.getDir(Configs.DIR_ASSETS, Context.MODE_PRIVATE).absolutePath;
        }
    }
}
