// Stand-in for Firebase Remote Config (a remote service; the SDK is not served here). Its
// "server" is a JSON object file named by the system property firebase.remoteconfig: fetching
// reads it and activates its parameters; it fails when the property is unset or the file can't
// be read. It holds no values of its own.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> active = new HashMap<>();

    /**
     * Unlike Firebase's getInstance, which throws IllegalStateException when no default
     * FirebaseApp is initialized, this returns the one shared instance with no setup.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches the parameters and activates them; the result tells whether the active ones changed. */
    public Task<Boolean> fetchAndActivate() {
        String server = System.getProperty("firebase.remoteconfig");
        if (server == null) {
            return Tasks.forException(new IllegalStateException("no Remote Config server set (firebase.remoteconfig)"));
        }
        try {
            JSONObject parameters = new JSONObject(new String(Files.readAllBytes(Paths.get(server)), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, parameters.get(key).toString());
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            return Tasks.forResult(changed);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
