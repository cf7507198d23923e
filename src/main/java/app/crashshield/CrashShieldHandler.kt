/*
 * Records objects whose code has failed so that callers can ask isShielded and skip them. Nothing
 * happens until enable(). After that, each shieldCrash call adds the object to a weak set. When
 * FacebookSdk's automatic event logging is on, it also passes the throwable to ExceptionAnalyzer
 * and saves it as CrashShield InstrumentData, and it then always calls postCrash. postCrash posts
 * at most one runnable to the main looper, gated by reportDeferred and posted; the flags and the
 * set are plain fields with no locking.
 */
package app.crashshield

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashShieldHandler {

    /**
     * Weak keys let shielded objects be collected; membership follows the objects' equals.
     */
    private val shieldedObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap<Any?, Boolean>())
    private var enabled = false
    private var reportDeferred = false
    private var posted = false

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun shieldCrash(e: Throwable?, o: Any) {
        // Before enable(), calls are ignored entirely and nothing is recorded.
        if (!enabled) {
            return
        }

        shieldedObjects.add(o)

        // The setting is read on every call; the object stays shielded even when nothing is
        // reported.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashShield).save()
        }

        postCrash(e)
    }

    @JvmStatic
    fun isShielded(o: Any): Boolean = shieldedObjects.contains(o)

    @JvmStatic
    fun postCrash(throwable: Throwable?) {
        // Posts at most once, and only while reportDeferred is true.
        if (!reportDeferred || posted) {
            return
        }
        posted = true
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                if (isShielded(this)) {
                    return
                }
                try {
                    // Throwing and catching at once routes the failure through shieldCrash, which
                    // shields this runnable; posted is already true, so nothing is posted again.
                    throw RuntimeException(throwable)
                } catch (t: Throwable) {
                    shieldCrash(t, this)
                }
            }
        })
    }
}
