/*
 * Holds one Unity listener and one list of config entries for the whole process, and reports
 * remote-config events to that listener. initialize applies the minimum fetch interval, clears
 * the entries and reports success at once. fetch runs fetch-and-activate; when it completes, a
 * failure is posted to the caller's handler, and a success refills the entries with the active
 * parameters before FetchSucceededRunnable is posted to that handler. All state is static, so
 * every holder of INSTANCE or getInstance sees the same listener and list. The listener must be
 * set before initialize, or the notification is skipped.
 */
package com.zalvaza.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.zalvaza.firebase.remoteconfig.serialization.ConfigEntry;
import com.zalvaza.firebase.remoteconfig.unityproxy.UnityProxyListener;

import java.util.ArrayList;
import java.util.Map;

public final class FirebaseRemoteConfigWrapper {
    public static final String TAG = "FirebaseRemoteConfig";
    /**
     * Used by the no-argument initialize when the caller gives no interval.
     */
    private static final long defaultMinimumFetchInterval = 300;
    private static UnityProxyListener unityProxyListener;
    private static final ArrayList<ConfigEntry> configEntries = new ArrayList<>();
    public static final FirebaseRemoteConfigWrapper INSTANCE = new FirebaseRemoteConfigWrapper();

    private FirebaseRemoteConfigWrapper() {
    }

    public static final FirebaseRemoteConfigWrapper getInstance() {
        return INSTANCE;
    }

    public final UnityProxyListener getUnityProxyListener() {
        return unityProxyListener;
    }

    public final void setUnityProxyListener(UnityProxyListener listener) {
        unityProxyListener = listener;
    }

    public final ArrayList<ConfigEntry> getConfigEntries() {
        return configEntries;
    }

    public final void initialize() {
        initialize(defaultMinimumFetchInterval);
    }

    public final void initialize(long minimumFetchInterval) {
        Log.e(TAG, "initialize minimumFetchInterval=" + minimumFetchInterval);
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchInterval)
                .build());
        configEntries.clear();
        if (unityProxyListener != null) {
            unityProxyListener.InitializeSucceeded();
        }
    }

    public final void fetch() {
        Log.i(TAG, "fetch");
        final Handler handler = new Handler(Looper.myLooper());
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                onFetchAndActivateComplete(handler, task);
            }
        });
    }

    public static final void onFetchAndActivateComplete(Handler handler, Task<Boolean> task) {
        Log.e(TAG, "Firebase.remoteConfig.fetchAndActivate() task.isSuccessful=" + task.isSuccessful());
        if (!task.isSuccessful()) {
            // The failure is delivered on the handler's Looper thread rather than on the thread
            // that ran the task callback.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    FirebaseRemoteConfigWrapper.notifyFetchFailed();
                }
            });
            return;
        }
        configEntries.clear();
        for (Map.Entry<String, FirebaseRemoteConfigValue> parameter : FirebaseRemoteConfig.getInstance().getAll().entrySet()) {
            configEntries.add(new ConfigEntry(parameter.getKey(), parameter.getValue().asString()));
        }
        handler.post(FetchSucceededRunnable.INSTANCE);
    }

    public static final void notifyFetchFailed() {
        // A null listener means nothing is registered, and the event is dropped.
        if (unityProxyListener != null) {
            unityProxyListener.FetchFailed();
        }
    }

    public static final void notifyFetchSucceeded() {
        if (unityProxyListener != null) {
            unityProxyListener.FetchSucceeded();
        }
    }
}
