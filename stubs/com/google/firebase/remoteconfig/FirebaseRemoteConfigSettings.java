/*
 * Stand-in for the remote config settings (see README): the minimum fetch interval in seconds.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private long minimumFetchIntervalInSeconds;

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            settings.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return settings;
        }
    }
}
