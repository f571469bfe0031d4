/*
 * One remote config parameter as handed to Unity: its key and its value as text.
 */
package com.zalvaza.firebase.remoteconfig.serialization;

public final class ConfigEntry {
    public String key;

    public String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
