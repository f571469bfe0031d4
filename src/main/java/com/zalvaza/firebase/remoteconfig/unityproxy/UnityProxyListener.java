/*
 * What FirebaseRemoteConfigWrapper reports to the game. Unity's scripts implement it and read the
 * fetched values through getConfigEntries after FetchSucceeded.
 */
package com.zalvaza.firebase.remoteconfig.unityproxy;

public interface UnityProxyListener {
    void InitializeSucceeded();

    void FetchSucceeded();

    void FetchFailed();
}
