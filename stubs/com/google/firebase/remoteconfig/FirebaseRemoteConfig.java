/*
 * Stand-in for the remote config service (see README): a small working replacement whose published
 * parameters are the JSON file stubs/remote-config.json (key to value), or the one that the system
 * property remoteconfig.file names. A fetch reads the file and activates its values; within the
 * minimum fetch interval after a successful fetch it keeps what it holds without reading again.
 * A missing or unreadable file fails the fetch.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();
    private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
    private long lastFetchMillis = -1;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (lastFetchMillis >= 0 && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(false);
        }
        try {
            String published = new String(Files.readAllBytes(Paths.get(System.getProperty("remoteconfig.file", "stubs/remote-config.json"))), StandardCharsets.UTF_8);
            JSONObject parameters = new JSONObject(published);
            active.clear();
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                active.put(key, new FirebaseRemoteConfigValue(parameters.get(key).toString()));
            }
            lastFetchMillis = now;
            return Tasks.forResult(true);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }
}
