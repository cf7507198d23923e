/*
 * Five levels from debug to none; all() returns a new array of them in that order.
 */
package runtime;

public enum LogLevel {
  LevelDebug,
  LevelInfo,
  LevelWarning,
  LevelError,
  LevelNone;
  
    public static LogLevel[] all() { return new LogLevel[] { LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone }; }

private LogLevel() { }


}
