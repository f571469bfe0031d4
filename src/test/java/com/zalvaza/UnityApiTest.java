/*
 * Checks UnityApi and the launcher activity: launching shows the Unity player and sets
 * UnityPlayer.currentActivity, while sendMessage and pause reach the engine, which logs each call
 * under the Unity tag.
 */
package com.zalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.ygamey.HomeBuilder3D.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityApiTest {

    /** Starts the activity that the manifest names as the launcher, as Android does. */
    static Activity startGame() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsTheUnityPlayer() throws Exception {
        UnityPlayerActivity game = (UnityPlayerActivity) startGame();

        ViewGroup content = game.findViewById(android.R.id.content);
        assertSame(game.getUnityPlayer(), content.getChildAt(0));
        // Launching alone sets UnityPlayer.currentActivity to the game.
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void sendMessageReachesTheEngine() {
        UnityApi.sendMessage("GameManager", "OnNativeEvent", "saved");

        // A message logs as object.method(argument).
        assertEquals(Collections.singletonList("UnitySendMessage GameManager.OnNativeEvent(saved)"), UnityCalls.logged("Unity"));
    }

    @Test
    public void currentActivityIsTheRunningGame() throws Exception {
        Activity game = startGame();

        assertSame(game, UnityApi.getCurrentActivity());
    }

    @Test
    public void pauseReachesOnlyTheGamesPlayer() throws Exception {
        startGame();
        UnityApi.pause(true);
        UnityApi.pause(false);

        // A plain Activity, not a UnityPlayerActivity, becomes current, so the pause that follows
        // reaches no game player and logs nothing.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityApi.pause(true);

        // Only the first two calls log: pause(true) as pause and pause(false) as resume.
        assertEquals(Arrays.asList("pause", "resume"), UnityCalls.logged("Unity"));
    }
}
