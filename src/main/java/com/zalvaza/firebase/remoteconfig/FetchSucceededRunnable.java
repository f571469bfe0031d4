/*
 * Stateless singleton Runnable that, when posted to a handler, reports a successful fetch to the
 * registered Unity listener through FirebaseRemoteConfigWrapper.
 */
package com.zalvaza.firebase.remoteconfig;

public final class FetchSucceededRunnable implements Runnable {
    public static final FetchSucceededRunnable INSTANCE = new FetchSucceededRunnable();

    private FetchSucceededRunnable() {
    }

    @Override
    public final void run() {
        FirebaseRemoteConfigWrapper.notifyFetchSucceeded();
    }
}
