/*
 * Stores typed values in a private SharedPreferences file and serves them to callers in any
 * process through a ContentResolver. The companion helpers are the client side: putValue packs a
 * key and value into ContentValues for insert, and getValue queries with the key as the selection.
 * The provider side writes each insert through one editor, and query returns a one-row, one-column
 * cursor holding the stored value as text. The reader rebuilds the type from its defaultValue.
 * onCreate must run before any other callback, because it sets up prefs and prefsEdit.
 */
package app.dralatec.dralatec.xvpn_core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class SpfContentProvider : ContentProvider() {
    // Cross-process access to the shared preferences backed by this provider.
    companion object {
        private val CONTENT_URI =
            Uri.parse("content://app.dralatec.dralatec.vpn.service.V2RayVpnService/pref")

        /**
         * The runtime type of defaultValue picks the cursor getter. For example, if true is stored
         * and the default is false, query returns "true", which getString and toBoolean turn back
         * into true. A Float default reaches the else branch and yields defaultValue. Any
         * exception also leaves the default in place.
         */
        fun getValue(context: Context, key: String, defaultValue: Any?): Any? {
            val cursor = context.contentResolver.query(CONTENT_URI, null, key, null, null)
            var result: Any? = defaultValue

            cursor?.use {
                try {
                    it.moveToFirst()
                    // A key that was never stored comes back as a null cell and keeps defaultValue.
                    if (it.isNull(it.getColumnIndexOrThrow("value"))) return@use
                    result = when (defaultValue) {
                        is String -> it.getString(it.getColumnIndexOrThrow("value"))
                        is Int -> it.getInt(it.getColumnIndexOrThrow("value"))
                        is Boolean -> it.getString(it.getColumnIndexOrThrow("value")).toBoolean()
                        is Long -> it.getLong(it.getColumnIndexOrThrow("value"))
                        else -> null
                    } ?: defaultValue
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return result
        }

        /**
         * The return in the else branch leaves putValue itself, so null or other types send no
         * insert.
         */
        fun putValue(context: Context, key: String, value: Any?) {
            val values = ContentValues().apply {
                put("key", key)
                when (value) {
                    is String -> put("value", value)
                    is Int -> put("value", value)
                    is Boolean -> put("value", value)
                    is Long -> put("value", value)
                    is Float -> put("value", value)
                    else -> return
                }
            }
            context.contentResolver.insert(CONTENT_URI, values)
        }
    }

    lateinit var prefs: SharedPreferences
    /**
     * This single editor from onCreate is shared by every insert call.
     */
    lateinit var prefsEdit: SharedPreferences.Editor

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // The selection names the key to remove, and the method reports one row whatever happened.
        selection?.let { prefs.edit().remove(it).apply() }
        return 1
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        values ?: return null
        val key = values.getAsString("key")
        // Only the five branch types below are written; any other value still reaches apply but
        // changes nothing.
        val value = values["value"]

        when (value) {
            is String -> prefsEdit.putString(key, value)
            is Int -> prefsEdit.putInt(key, value)
            is Boolean -> prefsEdit.putBoolean(key, value)
            is Float -> prefsEdit.putFloat(key, value)
            is Long -> prefsEdit.putLong(key, value)
        }

        prefsEdit.apply()
        return uri
    }

    override fun onCreate(): Boolean {
        prefs = context!!.getSharedPreferences("jump_multi_process_pref", Context.MODE_PRIVATE)
        prefsEdit = prefs.edit()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        selection ?: return null
        // A missing key gives null, which becomes the null cell that getValue treats as absent.
        val result = prefs.all[selection]

        return MatrixCursor(arrayOf("value")).apply {
            addRow(arrayOf(result?.toString()))
        }
    }

    /**
     * Updates report zero rows; overwriting a key goes through insert instead.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0
}
