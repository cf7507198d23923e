/*
 * Static logging helpers in which every level from verbose to error, with or without an exception,
 * drops its message; only logFatal writes, through Log.wtf, and getStackTraceString delegates to
 * android.util.Log.
 */
package engine;

import android.util.Log;

public abstract class Logger {

  public static void logVerbose(String name, String message) {
  }

  public static void logDebug(String name, String message) {
  }

  public static void logDebugWithException(String name, String message, Throwable e) {
  }

  public static String getStackTraceString(Throwable tr) {
    return Log.getStackTraceString(tr);
  }

  public static void logInfo(String name, String message) {
  }

  public static void logWarning(String name, String message) {
  }

  public static void logError(String name, String message) {
  }

  public static void logErrorWithException(String name, String message, Throwable e) {
  }

  public static void logFatal(String name, String message) {
    //  always report these messages
    Log.wtf(name, message);
  }
}
