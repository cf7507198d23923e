/*
 * Appends timestamped lines to a file from one background HandlerThread, so callers on any thread
 * do no file I/O. start makes the thread and queues opening the writer; log formats on the
 * caller's thread and queues the write; stop queues closing and waits for the thread. Lines logged
 * before start or after stop are dropped, as handler is null.
 */
package app.dralatec.dralatec.vpn.util

import android.os.Handler
import android.os.HandlerThread
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLogger {
    
    private var handler: Handler? = null
    private var workerThread: HandlerThread? = null
    private var writer: BufferedWriter? = null
    
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    
    fun log(level: String, tag: String, msg: String) {
        // SimpleDateFormat is not thread-safe, and log is called from any thread.
        val timestamp = synchronized(dateFormat) { dateFormat.format(Date()) }
        // For example, log("I", "Net", "up") gives "[timestamp] [I] [Net] up" and a newline.
        val line = "[$timestamp] [$level] [$tag] $msg\n"
        
        handler?.post {
            writeText(line)
        }
    }

    fun info(tag: String, msg: String) {
        log("I", tag, msg)
    }
    
    fun debug(tag: String, msg: String) {
        log("D", tag, msg)
    }
    
    fun error(tag: String, msg: String) {
        log("E", tag, msg)
    }

    fun start(filePath: String) {
        // Ending any earlier logger first means a second start switches files instead of leaving
        // two threads.
        stop()
        try {
            val file = File(filePath)
            file.parentFile?.mkdirs()
            
            workerThread = HandlerThread("FileLogger").apply { start() }
            handler = Handler(workerThread!!.looper)
            
            // Opening on the worker thread puts writes posted after start behind it.
            handler?.post { openWriter(file) }
            
        } catch (e: Exception) {
        }
    }

    fun stop() {
        handler?.post { closeWriter() }
        // quitSafely still runs already-queued messages, including the closeWriter just posted;
        // join waits for them, so a following start's writer is never closed by the old thread.
        workerThread?.quitSafely()
        workerThread?.join()
        workerThread = null
        handler = null
    }
    
    private fun openWriter(file: File) {
        try {
            // Passing true appends, so restarting on one path keeps earlier lines.
            writer = BufferedWriter(FileWriter(file, true))
        } catch (e: Exception) {
        }
    }
    
    private fun closeWriter() {
        try {
            writer?.flush()
            writer?.close()
        } catch (e: Exception) {
        }
        writer = null
    }
    
    private fun writeText(text: String) {
        try {
            writer?.write(text)
            writer?.flush()
        } catch (e: Exception) {
        }
    }
}
