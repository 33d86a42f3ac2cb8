/*
 * Stand-in for Google Analytics' Tracker: a hit is logged with the tracking id and the screen
 * name in place of being sent to the analytics server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.i(GoogleAnalytics.TAG, "hit: " + hit);
    }
}
