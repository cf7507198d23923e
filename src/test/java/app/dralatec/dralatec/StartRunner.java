/*
 * Drives the app from a script: it builds a DartHarness, with the URI from -Ddeeplink when set,
 * then reads the calls file line by line. Each line launches an activity, clicks a view, saves a
 * PNG of the current window, or calls a channel method whose JSON arguments toJava converts first.
 * After every line it idles the harness, then prints any showing AlertDialog message and the
 * current screen's title bar text. The output interleaves "< " input lines with "> " observations.
 */
package app.dralatec.dralatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the Application, then MainActivity from the launcher intent (-Ddeeplink=URI adds
 * its data), then the Dart side plays the calls file named by -Dcalls, one call a line:
 * "<channel> <method> [JSON arguments]", "open <activity class>", "click <view id name>",
 * "screenshot <file.png>". Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    @Test
    public void run() throws Exception {
        // Every line handed to this consumer is printed with a "> " prefix, the same marker the
        // observations below use.
        DartHarness dart = new DartHarness(System.getProperty("deeplink"), line -> System.out.println("> " + line));
        String calls = System.getProperty("calls");
        // Without -Dcalls the loop body never runs, so only the start-up in the harness
        // constructor happens.
        for (String line : calls == null ? List.<String>of() : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            // Blank lines and lines starting with # are treated as comments and are not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("< " + line);
            // The limit of 3 keeps a JSON argument that contains spaces in one piece: "net setMode
            // {\"a\": 1}" splits into "net", "setMode" and "{\"a\": 1}".
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                case "open":
                    // The opened activity replaces the harness's current one, and later clicks,
                    // screenshots and title reports use it; setup() takes it through its lifecycle
                    // up to resumed and visible.
                    dart.current = org.robolectric.Robolectric.buildActivity(
                            Class.forName(parts[1]).asSubclass(Activity.class)).setup().get();
                    break;
                case "click":
                    // The view id is looked up by its resource name in the current activity's
                    // package at run time, so the calls file can use the names from the layouts.
                    int id = dart.current.getResources().getIdentifier(parts[1], "id", dart.current.getPackageName());
                    dart.current.findViewById(id).performClick();
                    // The short idle lets the click handler run before followStartedActivity
                    // checks whether the click started another activity to switch to.
                    dart.idle(20);
                    dart.followStartedActivity();
                    break;
                case "screenshot":
                    screenshot(dart.current, parts[1]);
                    break;
                default:
                    // Arguments are optional; the third part can be any JSON value, such as an
                    // object, array, string or number, and is converted the way Flutter's codec
                    // would deliver it.
                    Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
                    dart.call(parts[0], parts[1], arguments);
            }
            // Every kind of line, including open, click and screenshot, is followed by this idle,
            // so posted work settles before anything is reported.
            dart.idle(300);
            // Only the latest dialog is checked, and only while it is still showing, so a
            // dismissed dialog is not reported again.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("> dialog " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            }
            if (dart.current != null) {
                // A title is printed only for screens that have the debug SDK's TitleBar under
                // this id; other screens print nothing.
                View title = dart.current.findViewById(com.brilano.sdk.debug.R.id.brilano_debug_title_bar);
                if (title instanceof com.brilano.sdk.debug.view.TitleBar) {
                    System.out.println("> screen " + dart.current.getClass().getSimpleName() + " \""
                            + ((com.brilano.sdk.debug.view.TitleBar) title).getTitleView().getText() + "\"");
                }
            }
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force a 480x800 size whatever the window's own size, and layout has
        // to follow measure before draw produces anything.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing into a Bitmap gives real pixels only because the class runs in the NATIVE
        // graphics mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("> screenshot " + file);
    }

    /** JSON values as Flutter's codec hands them to Java: a number fitting 32 bits is an Integer. */
    static Object toJava(Object json) {
        // An object becomes a HashMap with every value converted recursively; the key order is not
        // kept.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        // An array becomes an ArrayList in the same order, with each element converted
        // recursively.
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).opt(i)));
            }
            return list;
        }
        // A Long that fits in 32 bits is narrowed: 7 becomes Integer 7, while 5000000000 stays a
        // Long. Doubles, Booleans and Strings pass through unchanged.
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        // JSONObject.NULL becomes Java null, so a JSON null argument reaches the channel as null.
        return json == JSONObject.NULL ? null : json;
    }
}
