/*
 * Static helpers let native Android code reach the running Unity player. Messages go to a named
 * GameObject through UnityPlayer.UnitySendMessage, and the current Activity comes straight from
 * UnityPlayer.currentActivity. Pause and resume reach the UnityPlayer held by that Activity only
 * when it is a UnityPlayerActivity.
 */
package com.zalvaza;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.ygamey.HomeBuilder3D.UnityPlayerActivity;

/**
 * It contains static methods that allow easy access to a Unity context from outside a player framework.
 */
public final class UnityApi {

  /**
   * Private so the class cannot be instantiated, since every member is static.
   */
  private UnityApi() {
  }

  public static final String TAG = "UnityApi";

  /**
   * Method forwards the messages send from native Android to Unity Scripting.
   * @param gameObjectName The name of the GameObject to receive the message.
   * @param methodName The name of the method to call.
   * @param message The message parameter to pass to the called method.
   */
  public static void sendMessage(String gameObjectName, String methodName, String message) {
    UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
  }

  /**
   * Get the current Activity
   */
  public static Activity getCurrentActivity() {
    return UnityPlayer.currentActivity;
  }

  /**
   * Forward UnityPlayer method to control the player from native Android.
   * @param pause If true, the player is paused. If false, the player is resumed.
   */
  public static void pause(boolean pause) {
    UnityPlayer unityPlayer = getUnityPlayer("pause");

    // There is no player when the current Activity is not a UnityPlayerActivity, so the call
    // returns without pausing or resuming anything.
    if (unityPlayer == null) {
      return;
    }

    if (pause) {
      unityPlayer.pause();
    } else {
      unityPlayer.resume();
    }
  }

  private static UnityPlayer getUnityPlayer(String funName) {
    UnityPlayerActivity unityPlayerActivity = null;
    // instanceof is false for null, so a missing current Activity also ends in a null return.
    if (UnityPlayer.currentActivity instanceof UnityPlayerActivity) {
      unityPlayerActivity = (UnityPlayerActivity) UnityPlayer.currentActivity;
    }

    if (unityPlayerActivity == null) {
      return null;
    }

    return unityPlayerActivity.getUnityPlayer();
  }
}
