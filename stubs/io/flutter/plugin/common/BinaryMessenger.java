// Stand-in for the Flutter engine's BinaryMessenger: objects pass as they are (no codec). Native
// code registers handlers here; the Dart side (the start runner or a test) calls them, listens to
// event channels and answers native invokeMethod calls through a DartSide.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** What the Dart side does with a call that native code sends it. */
    public interface DartSide {
        void onInvoke(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private DartSide dartSide;

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        if (dartSide != null) {
            dartSide.onInvoke(channel, call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Dart calls a native method channel; a handler's RuntimeException is answered as an error. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            try {
                // The handler runs at once on the calling thread.
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                // As the engine does: a handler's exception goes back to Dart as an error reply.
                result.error("error", e.getMessage(), null);
            }
        }
    }

    /** Dart listens to an event channel; returns false when nothing serves it. */
    public boolean listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        // The arguments are always null and onCancel is never called, while Flutter passes the
        // arguments Dart listened with and calls onCancel when Dart cancels.
        handler.onListen(null, sink);
        return true;
    }
}
