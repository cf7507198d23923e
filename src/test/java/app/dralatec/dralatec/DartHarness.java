/*
 * The constructor launches MainActivity, connects onInvoke as the answerer of native invokeMethod
 * calls and records every event channel before the activity is started, so lifecycle and focus
 * events from start onward are kept. call sends one method call and runs the main looper until an
 * answer arrives. idle advances the looper by real elapsed time and, on each pass, plays the host
 * by starting requested services and the user by accepting the VPN consent screen. Every step is
 * appended to log and echoed to the Printer when one is given.
 */
package app.dralatec.dralatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

/**
 * Plays the Dart side and the host's part for the start runner and the tests: starts the app as
 * Android does, calls native channels, listens to event channels, answers native invokeMethod
 * calls (the nativeHttp channel's sendHttpRequest does the request) and starts requested services.
 */
public class DartHarness {
    /**
     * Each name gets its own event list in the constructor; any other name has no list.
     */
    public static final String[] EVENT_CHANNELS = {
            "com.dralatec.dralatec/app/windowFocus",
            "com.dralatec.dralatec/app/appLifecycle",
            "com.dralatec.dralatec/app/androidAppInstallOrUninstall",
            "com.dralatec.dralatec/vpn/event",
    };

    /** One answer of a native method. */
    public static final class Reply {
        /**
         * kind is success, error, notImplemented or no answer; only the fields that kind needs are
         * filled, and the others stay null.
         */
        public String kind;
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public String toString() {
            if ("success".equals(kind)) {
                return "success " + format(value);
            }
            return "error".equals(kind) ? "error " + code + " " + message + " " + format(details) : String.valueOf(kind);
        }
    }

    public interface Printer {
        void print(String line);
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BinaryMessenger messenger;
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, List<Object>> events = new HashMap<>();
    /**
     * The activity last made current by followStartedActivity, at first the launched MainActivity.
     */
    public Activity current;
    private final Printer printer;

    public DartHarness(String deepLink, Printer printer) {
        this.printer = printer;
        // Frames come only as the clock moves: the splash screen asks for a new frame at each one.
        ShadowChoreographer.setPaused(true);
        // This host has no Play Store: its services do not bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        if (deepLink != null) {
            launch.setData(Uri.parse(deepLink));
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch);
        // Only create runs here, so the messenger can be reached through the engine before the
        // later lifecycle steps send anything.
        controller.create();
        activity = controller.get();
        current = activity;
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The answerer and the listeners are set up before start, so method calls and events from
        // start, resume and focus are handled and recorded.
        messenger.setDartSide(this::onInvoke);
        for (String channel : EVENT_CHANNELS) {
            List<Object> received = Collections.synchronizedList(new ArrayList<>());
            events.put(channel, received);
            messenger.listen(channel, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    received.add(event);
                    print("event " + channel + " " + format(event));
                }

                @Override
                public void error(String code, String message, Object details) {
                    print("event " + channel + " error " + code + " " + message);
                }

                @Override
                public void endOfStream() {
                    print("event " + channel + " end");
                }
            });
        }
        controller.start().resume().visible();
        activity.onWindowFocusChanged(true);
        // The looper runs for 50 ms so that work posted during startup finishes before the first
        // test call.
        idle(50);
    }

    private void print(String line) {
        log.add(line);
        if (printer != null) {
            printer.print(line);
        }
    }

    private void onInvoke(String channel, MethodCall call, MethodChannel.Result result) {
        print("invoke " + channel + " " + call.method + " " + format(call.arguments));
        // A null result means the native side wants no answer, so the call is only logged.
        if (result == null) {
            return;
        }
        // Only sendHttpRequest on the nativeHttp channel is answered for real. Its arguments must
        // be a JSON string, and any failure, a cast or parse error included, becomes error
        // HTTP_FAILED with the exception's text.
        if (channel.equals("com.dralatec.dralatec/vpn/nativeHttp") && call.method.equals("sendHttpRequest")) {
            try {
                result.success(doRequest(new JSONObject((String) call.arguments)));
            } catch (Exception e) {
                result.error("HTTP_FAILED", e.toString(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    /** Does the request that the JSON describes: url, method, headers, body. */
    static Map<String, Object> doRequest(JSONObject request) throws Exception {
        URLConnection connection = new URL(request.getString("url")).openConnection();
        JSONObject headers = request.optJSONObject("headers");
        if (headers != null) {
            for (String name : iterable(headers.keys())) {
                connection.setRequestProperty(name, headers.getString(name));
            }
        }
        // Non-HTTP connections have no status and are reported as 200. status changes only inside
        // the HTTP branch, so the later cast to HttpURLConnection is reached only for HTTP.
        int status = 200;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestMethod(request.optString("method", "GET"));
            String body = request.optString("body", "");
            if (!body.isEmpty()) {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = http.getResponseCode();
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Statuses of 400 and up read the error stream, which can be null, and then the body is
        // empty; for example 404 reads the error stream and 201 the input stream.
        try (InputStream in = status < 400 ? connection.getInputStream() : ((HttpURLConnection) connection).getErrorStream()) {
            if (in != null) {
                in.transferTo(content);
            }
        }
        Map<String, Object> responseHeaders = new HashMap<>();
        connection.getHeaderFields().forEach((name, values) -> {
            // HttpURLConnection lists the status line under a null key; it is left out.
            if (name != null) {
                // Repeated headers are joined with commas: values a=1 and b=2 become a=1,b=2.
                responseHeaders.put(name, String.join(",", values));
            }
        });
        Map<String, Object> response = new HashMap<>();
        response.put("statusCode", status);
        response.put("headers", responseHeaders);
        response.put("bodyContent", content.toString(StandardCharsets.UTF_8));
        // getContentType is null when the server sends none; the answer then has an empty string.
        response.put("contentType", connection.getContentType() == null ? "" : connection.getContentType());
        return response;
    }

    /** Calls a native method channel and waits for its answer, running the main looper. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The callbacks fill the reply, and the loop below watches kind, so each callback sets
        // kind after the other fields.
        messenger.call(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                reply.kind = "success";
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.code = code;
                reply.message = message;
                reply.details = details;
                reply.kind = "error";
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
            }
        });
        // Waits up to 10 s of real time, running the looper 5 ms at a time. A method that never
        // answers yields kind no answer instead of an exception, so tests fail on their own
        // assertions.
        long end = System.currentTimeMillis() + 10_000;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            idle(5);
        }
        if (reply.kind == null) {
            reply.kind = "no answer";
        }
        print("reply " + channel + " " + method + " " + reply);
        return reply;
    }

    /** Runs the main looper for about this long, starting the services that the app asked for. */
    public void idle(long millis) {
        // Real time, not the looper's clock, decides how long this runs.
        long last = System.currentTimeMillis();
        long end = last + millis;
        // The do-while makes at least one pass, so idle(0) still starts services, accepts consent
        // and runs due work.
        do {
            startRequestedServices();
            grantVpnConsent();
            // The app's clock follows real time, so its delayed work runs when it would.
            long now = System.currentTimeMillis();
            // The looper advances by the real time since the last pass, at least 1 ms: a pass that
            // took 3 ms advances it 3 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The host's part: a service that the app asked to start is created and started. */
    @SuppressWarnings("unchecked")
    public void startRequestedServices() {
        Intent intent;
        // Drains every start request queued so far; each one gets a new service instance.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            // An intent with no component cannot be mapped to a class, so it is logged and
            // dropped.
            if (intent.getComponent() == null) {
                print("service not resolved " + intent);
                continue;
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                print("service started " + type.getName());
                // Runs onCreate and then onStartCommand with flags 0 and start id 1; the instance
                // is not kept.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                print("service not found " + intent.getComponent());
            }
        }
    }

    /** The user's part: the VPN consent screen that prepare opens is accepted. */
    public void grantVpnConsent() {
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        // Only a request made with a non-negative request code counts as the consent prompt;
        // peeking first leaves other entries queued.
        if (asked != null && asked.requestCode >= 0) {
            shadowOf(activity).getNextStartedActivityForResult();
            print("vpn consent granted");
            // Set before the result is delivered, so a prepare call made while handling RESULT_OK
            // reports the VPN as already allowed.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
    }

    /** Starts the activity that the current one asked for, if any, and makes it current. */
    @SuppressWarnings("unchecked")
    public Activity followStartedActivity() throws ClassNotFoundException {
        // Reads from the current activity, so a chain of launches is followed one step per call.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the new activity through create, start, resume and visible before it
            // becomes current.
            current = Robolectric.buildActivity(type, next).setup().get();
            print("activity started " + type.getName());
        }
        return current;
    }

    public static String format(Object value) {
        // Byte arrays show only their length, such as <32 bytes>, which keeps binary data out of
        // the log.
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            // Entries are sorted by key through a TreeMap, so the output is stable, and the keys
            // must be comparable with each other; for example, a map with b=1 and a=[x, y] prints
            // {a=[x, y], b=1}.
            for (Map.Entry<?, ?> entry : new java.util.TreeMap<>((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(format(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? ", " : "").append(format(item));
            }
            return out.append(']').toString();
        }
        return String.valueOf(value);
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        // The Iterable hands out the same iterator each time, so it can be looped over once.
        return () -> iterator;
    }
}
