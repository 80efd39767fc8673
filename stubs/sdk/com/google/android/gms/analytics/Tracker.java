// Plain stand-in for Google Analytics v4 in Google Play Services (Tracker), which is not served by
// the registries here. Each hit passed to send() is written to android.util.Log (tag "Analytics")
// together with the current screen name; nothing goes over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tracker " + trackingId + ", screen " + screenName + ": " + hit);
    }
}
