package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.AppEventsLogger), written from the
 * app's calls: accepts the app-activation event and only logs it.
 */
public class AppEventsLogger {

    private static final String LOG_TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.d(LOG_TAG, "activateApp " + applicationId);
    }
}
