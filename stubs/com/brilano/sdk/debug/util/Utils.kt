// Stand-in for the debugger module's helpers: version text and string resources.
package com.brilano.sdk.debug.util

import com.blankj.utilcode.util.Utils

/** The leading dotted numbers of a version name, e.g. "6.3.67-beta" gives "6.3.67". */
fun String.normalizeVersion(): String = Regex("^\\d+(\\.\\d+)*").find(trim())?.value ?: ""

/** Compares dotted versions number by number; a missing number counts as 0. */
fun String.compareVersion(other: String): Int {
    val a = split('.').map { it.toIntOrNull() ?: 0 }
    val b = other.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

fun getResString(resId: Int, vararg args: Any): String = Utils.getApp().getString(resId, *args)
