/*
 * Checks FirebaseRemoteConfigWrapper against parameters read from a stub file, which the
 * remoteconfig.file system property can point elsewhere. Each test first hands the shared
 * singleton a recording listener, and fetch() drains the main looper so the answer reaches the
 * listener before the test reads it.
 */
package com.zalvaza.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvaza.UnityCalls;
import com.zalvaza.firebase.remoteconfig.serialization.ConfigEntry;
import com.zalvaza.firebase.remoteconfig.unityproxy.UnityProxyListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigWrapperTest {
    private final UnityCalls unity = new UnityCalls();
    private final FirebaseRemoteConfigWrapper remoteConfig = FirebaseRemoteConfigWrapper.getInstance();

    @Before
    public void handInTheListener() {
        remoteConfig.setUnityProxyListener(unity.proxy(UnityProxyListener.class));
    }

    @After
    public void publishTheDefaultParameters() {
        // A test that points the property at a missing file would otherwise make later tests'
        // fetches fail.
        System.clearProperty("remoteconfig.file");
    }

    private void fetch() {
        remoteConfig.fetch();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> entries() {
        Map<String, String> entries = new HashMap<>();
        for (ConfigEntry entry : remoteConfig.getConfigEntries()) {
            entries.put(entry.key, entry.value);
        }
        return entries;
    }

    @Test
    public void initializeClearsTheEntries() {
        // The list handed out is the one initialize empties, so an entry added to it here must be
        // gone afterwards.
        remoteConfig.getConfigEntries().add(new ConfigEntry("stale", "1"));
        remoteConfig.initialize(3600);

        assertTrue(remoteConfig.getConfigEntries().isEmpty());
        assertEquals(Collections.singletonList("InitializeSucceeded"), unity.calls);
    }

    @Test
    public void fetchHandsEachParameterToUnity() {
        remoteConfig.initialize(0);
        fetch();

        assertEquals(Arrays.asList("InitializeSucceeded", "FetchSucceeded"), unity.calls);
        Map<String, String> entries = entries();
        // The default file holds four parameters, and every value arrives as text, numbers and
        // booleans included.
        assertEquals(4, entries.size());
        assertEquals("150", entries.get("daily_reward_coins"));
        assertEquals("true", entries.get("holiday_event_enabled"));
        assertEquals("Build your dream home!", entries.get("welcome_message"));
    }

    @Test
    public void failedFetchKeepsTheEntries() {
        remoteConfig.initialize(0);
        fetch();
        System.setProperty("remoteconfig.file", "stubs/missing-remote-config.json");
        fetch();

        assertEquals(Arrays.asList("InitializeSucceeded", "FetchSucceeded", "FetchFailed"), unity.calls);
        // The missing file makes the second fetch fail, and the values from the first fetch stay
        // in place.
        assertEquals("3", entries().get("show_interstitial_every_levels"));
    }

    @Test
    public void fetchWithinTheIntervalKeepsWhatWasFetched() {
        remoteConfig.initialize(0);
        fetch();
        remoteConfig.initialize(3600);
        System.setProperty("remoteconfig.file", "stubs/missing-remote-config.json");
        // Within the 3600 interval the fetch succeeds without reading the missing file, so the
        // first fetch's values remain.
        fetch();
        assertEquals("150", entries().get("daily_reward_coins"));

        remoteConfig.initialize(0);
        // Back at interval 0 the fetch reads the missing file and fails, which completes the six
        // calls below.
        fetch();
        assertEquals(Arrays.asList("InitializeSucceeded", "FetchSucceeded", "InitializeSucceeded", "FetchSucceeded", "InitializeSucceeded", "FetchFailed"), unity.calls);
    }
}
