/*
 * Checks the static in-app messaging bridge through what it logs under the Unity and
 * FirebaseInAppMessaging tags, read with UnityCalls.logged, and through the data collection flag
 * read back from FirebaseInAppMessaging.
 */
package com.calvolia.sdk.firebaseinappmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.zalvaza.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeFirebaseInAppMessagingTest {

    @Test
    public void initializeTellsUnity() {
        NativeFirebaseInAppMessaging.initialize();

        // initialize reports success to Unity as a UnitySendMessage to the
        // BBFirebaseInAppMessagingService object, with no argument.
        assertEquals(Collections.singletonList("UnitySendMessage BBFirebaseInAppMessagingService.OnInitializeSucceeded()"), UnityCalls.logged("Unity"));
    }

    @Test
    public void triggerEventReachesInAppMessaging() {
        NativeFirebaseInAppMessaging.triggerEvent("house_finished");

        assertEquals(Collections.singletonList("event house_finished: no campaign for it"), UnityCalls.logged("FirebaseInAppMessaging"));
    }

    @Test
    public void settingsReachInAppMessaging() {
        NativeFirebaseInAppMessaging.setMessagesSuppressed(true);
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        // Turning suppression back off lets the second level_up through to the campaign lookup, so
        // the log holds one message of each kind, in call order.
        NativeFirebaseInAppMessaging.setMessagesSuppressed(false);
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
        assertEquals(Arrays.asList("event level_up: messages suppressed", "event level_up: no campaign for it"), UnityCalls.logged("FirebaseInAppMessaging"));

        NativeFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(false);
        // The flag is read back from FirebaseInAppMessaging itself, so each setting has to reach
        // it.
        assertFalse(FirebaseInAppMessaging.getInstance().isAutomaticDataCollectionEnabled());
        NativeFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(true);
        assertTrue(FirebaseInAppMessaging.getInstance().isAutomaticDataCollectionEnabled());
    }
}
