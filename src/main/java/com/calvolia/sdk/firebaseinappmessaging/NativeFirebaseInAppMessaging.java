/*
 * Answers Unity's in-app messaging calls. initialize tells the named Unity game object that setup
 * succeeded; the trigger, suppression and data-collection calls hand their arguments on to
 * in-app messaging.
 */
package com.calvolia.sdk.firebaseinappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.unity3d.player.UnityPlayer;

public class NativeFirebaseInAppMessaging {
    private static NativeFirebaseInAppMessaging instance;

    private static final String TAG = "BBFirebaseIAMsgService";
    private static final String UNITY_ON_INITIALIZE_SUCCEEDED = "OnInitializeSucceeded";
    private static final String UNITY_GAME_OBJECT = "BBFirebaseInAppMessagingService";
    private static final String UNITY_ON_MESSAGE_RECEIVED = "OnMessageReceived";
    private static final String UNITY_ON_MESSAGE_RECEIVED_AFTER_CLICKED = "OnMessageReceivedAfterClicked";

    /**
     * Sends the success callback at once with an empty payload and no setup of its own, so every
     * call reaches the Unity handler again.
     */
    public static void initialize(){
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_ON_INITIALIZE_SUCCEEDED, "");
    }

    public static void triggerEvent(String eventName) {
        FirebaseInAppMessaging.getInstance().triggerEvent(eventName);
    }

    public static void setMessagesSuppressed(boolean isSuppressed){
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(isSuppressed);
    }

    public static void setAutomaticDataCollectionEnabled(boolean isEnabled){
        FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(isEnabled);
    }
}
