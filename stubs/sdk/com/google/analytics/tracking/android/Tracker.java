package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the outside Google Analytics v2 SDK (com.google.analytics.tracking.android.Tracker),
 * written from the app's calls: accepts page views and events and only logs them; nothing is sent.
 */
public class Tracker {

    private static final String LOG_TAG = "Tracker";

    public Tracker() {
    }

    public void sendView(String appScreen) {
        Log.d(LOG_TAG, "sendView " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(LOG_TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }
}
