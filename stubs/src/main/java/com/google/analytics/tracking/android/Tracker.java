package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker (the service cannot be reached here). Values set
 * with set() go with every hit; each hit is logged instead of sent.
 */
public class Tracker {

    private static final String TAG = "GAv3";

    private final Map<String, String> params = new HashMap<String, String>();

    public void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(params);
        all.putAll(hit);
        Log.i(TAG, "hit " + all);
    }
}
