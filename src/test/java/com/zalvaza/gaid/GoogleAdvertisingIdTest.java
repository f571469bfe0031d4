/*
 * Checks that the advertising id answer carries an id and no error, and that asking a second time
 * gives the same id.
 */
package com.zalvaza.gaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ygamey.HomeBuilder3D.UnityPlayerActivity;
import com.zalvaza.UnityCalls;
import com.zalvaza.gaid.unityproxy.UnityProxyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdvertisingIdTest {
    private final UnityCalls unity = new UnityCalls();

    /** Asks for the id, and waits until its answer has come back through the main looper. */
    private Object[] fetch() throws InterruptedException {
        // The answer to this request will sit at the index equal to the number of calls recorded
        // before it.
        int answered = unity.calls.size();
        GoogleAdvertisingId.fetchAdvertisingIdInfo(unity.proxy(UnityProxyListener.class));
        // Polls every 10 ms for about 5 seconds at most; if no answer comes, arguments.get throws
        // IndexOutOfBoundsException.
        for (int waited = 0; unity.calls.size() == answered && waited < 5000; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unity.arguments.get(answered);
    }

    @Test
    public void advertisingIdComesFromTheClientAndStays() throws InterruptedException {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Object[] first = fetch();
        Object[] second = fetch();

        // The arguments follow AdvertisingIdInfoReceived: limit-ad-tracking flag, id, error.
        assertEquals(false, first[0]);
        assertFalse(((String) first[1]).isEmpty());
        assertEquals("", first[2]);
        assertEquals(first[1], second[1]);
    }
}
