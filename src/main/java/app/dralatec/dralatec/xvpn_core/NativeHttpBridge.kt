package app.dralatec.dralatec.xvpn_core

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import selvefen.NativeHttpClient

/**
 * Bridges the SDK's NativeHttpClient to the Flutter side over the
 * com.dralatec.dralatec/vpn/nativeHttp method channel. Responses are
 * returned as JSON strings; failures are encoded as a response carrying an
 * errorMessage.
 */
object NativeHttpBridge : NativeHttpClient {

    /**
     * Volatile so a channel set by initChannel is seen by SDK threads calling sendHttpRequest or
     * cancelHttpRequest.
     */
    @Volatile private var channel: MethodChannel? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun initChannel(messenger: BinaryMessenger) {
        // Calling this again replaces the channel; runnables already posted keep the old one
        // captured in `ch`.
        channel = MethodChannel(messenger, "com.dralatec.dralatec/vpn/nativeHttp")
    }

    /**
     * Asks the Flutter side to cancel an in-flight request.
     */
    override fun cancelHttpRequest(callId: String?) {
        if (callId.isNullOrEmpty()) return
        // Before initChannel, cancel requests are dropped silently.
        val ch = channel ?: return
        // Method channel invocations must happen on the main thread
        mainHandler.post { ch.invokeMethod("cancelHttpRequest", callId) }
    }

    /**
     * Forwards the request config to Flutter and blocks until it answers
     * (or 120 seconds pass), returning the response as JSON.
     */
    @Throws(InterruptedException::class)
    override fun sendHttpRequest(cfgJson: String?): String {
        // A null or empty config is rejected before any channel or thread check.
        if (cfgJson.isNullOrEmpty()) {
            return errorResponse("config is empty")
        }
        /*
            This method blocks its caller thread waiting on a latch that
            `mainHandler.post`'s runnable counts down — if it is reached from
            the main thread itself, that runnable can never run, so fail fast.
        */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return errorResponse("cannot bridge on main thread (would deadlock), call from a background thread")
        }
        val ch = channel ?: return errorResponse("Flutter bridge not ready")
        // Count 1: whichever of success, error or notImplemented runs first releases the waiting
        // thread.
        val latch = CountDownLatch(1)
        val holder = AtomicReference<Any?>(null)
        mainHandler.post {
            ch.invokeMethod("sendHttpRequest", cfgJson, object : MethodChannel.Result {
                override fun success(value: Any?) {
                    holder.set(value)
                    latch.countDown()
                }
                override fun error(code: String, message: String?, details: Any?) {
                    // For example code "E1" with message "boom" gives "E1 boom"; a null message
                    // leaves just "E1".
                    holder.set(FlutterError("$code ${message ?: ""}".trim()))
                    latch.countDown()
                }
                override fun notImplemented() {
                    holder.set(FlutterError("sendHttpRequest not implemented on Flutter side"))
                    latch.countDown()
                }
            })
        }
        // A reply arriving after the timeout still fills holder, but nothing reads it.
        if (!latch.await(120, TimeUnit.SECONDS)) {
            return errorResponse("timeout waiting for Flutter response")
        }
        // A success(null) reply reaches decodeResponse as null and becomes "malformed Flutter
        // response: null".
        return decodeResponse(holder.get())
    }
    /**
     * Wrapping failures keeps them distinct from any success value stored in the same holder.
     */
    private class FlutterError(val message: String)

    private fun decodeResponse(value: Any?): String {
        return when (value) {
            is FlutterError -> errorResponse("Flutter side failed: ${value.message}")
            is Map<*, *> -> try {
                // Keys are stringified; an encoding exception becomes an error response instead of
                // propagating.
                JSONObject(value.entries.associate { (k, v) -> k.toString() to toJsonValue(v) }).toString()
            } catch (e: Exception) {
                errorResponse("encode response failed: $e")
            }
            else -> errorResponse("malformed Flutter response: ${value?.javaClass?.simpleName}")
        }
    }

    // Nested maps become JSONObjects; values other than numbers, booleans and strings become strings.
    private fun toJsonValue(v: Any?): Any = when (v) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject(v.entries.associate { (k, value) -> k.toString() to toJsonValue(value) })
        is Number, is Boolean, is String -> v
        else -> v.toString()
    }

    /**
     * For example "config is empty" yields statusCode 0, empty headers, body and contentType, plus
     * that errorMessage.
     */
    private fun errorResponse(msg: String): String {
        return JSONObject(mapOf(
            "statusCode" to 0,
            "headers" to JSONObject(),
            "bodyContent" to "",
            "contentType" to "",
            "errorMessage" to msg,
        )).toString()
    }
}
