/*
 * Loads a text asset at startup, decodes it into a JSON array of strings and appends each entry to
 * the shared ConfigManager items list. A StartupTask is then scheduled one second later on a
 * dedicated background looper, and activity lifecycle callbacks are registered. Any read or parse
 * exception is printed and swallowed, so startup continues with whatever items were added before
 * the failure.
 */
package com.hm.speedremoveads;

import OooO00o.StringCrypt;

import OooO0OO.ConfigManager;
import OooO0OO.StartupTask;
import OooO0OO.LifecycleCallbacks;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.dralatec.dralatec.ActivityLifecycleApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class RMApplication extends ActivityLifecycleApplication {
    @Override
    public final void onCreate() {
        super.onCreate();
        ConfigManager configManager = ConfigManager.getInstance();
        // Read the encoded asset, decode it and add each JSON array entry to the config items
        try {
            InputStream inputStream = RMApplication.this.getAssets().open(StringCrypt.decode("", ""));
            StringBuffer stringBuffer = new StringBuffer();
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Lines are joined without separators, so line breaks in the asset are dropped
                    // before decoding.
                    stringBuffer.append(readLine);
                }
                inputStream.close();
            }
            // An empty or missing asset body skips decoding, leaving items unchanged.
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                String decoded = StringCrypt.decode(stringBuffer.toString(), StringCrypt.decode("", ""));
                JSONArray jsonArray = new JSONArray(decoded);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries are appended in array order; ones added before a failing entry are
                    // kept.
                    configManager.items.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HandlerThread handlerThread = new HandlerThread(StringCrypt.decode("", ""));
        handlerThread.start();
        // The task runs on the handler thread, not the main thread, about 1000 ms after onCreate;
        // that thread is never quit.
        new Handler(handlerThread.getLooper()).postDelayed(new StartupTask(this, 0), 1000L);
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }
}
