/*
 * Stand-in for Firebase in-app messaging (see README), plain: it keeps its two settings and logs
 * each triggered event under the tag "FirebaseInAppMessaging". It has no campaigns, so no message
 * ever shows.
 */
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private boolean messagesSuppressed;
    private boolean automaticDataCollectionEnabled = true;

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void triggerEvent(String eventName) {
        Log.i("FirebaseInAppMessaging", "event " + eventName + (messagesSuppressed ? ": messages suppressed" : ": no campaign for it"));
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }

    public boolean isAutomaticDataCollectionEnabled() {
        return automaticDataCollectionEnabled;
    }
}
