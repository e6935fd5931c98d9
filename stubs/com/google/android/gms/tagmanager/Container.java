package com.google.android.gms.tagmanager;

import org.json.JSONObject;

/**
 * Stand-in for Google Tag Manager's Container: the key/value pairs of one loaded container.
 */
public class Container {
    private final JSONObject values;

    public Container(JSONObject values) {
        this.values = values;
    }

    /** The value stored under key, or "" when the container has no such key. */
    public String getString(String key) {
        return values.optString(key, "");
    }
}
