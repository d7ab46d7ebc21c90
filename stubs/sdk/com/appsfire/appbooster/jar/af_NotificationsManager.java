package com.appsfire.appbooster.jar;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside Appsfire SDK (com.appsfire.appbooster.jar.af_NotificationsManager),
 * written from the app's calls: accepts the start call and only logs it; nothing is shown.
 */
public class af_NotificationsManager {

    private static final String LOG_TAG = "af_NotificationsManager";

    public static void start(Context context) {
        Log.d(LOG_TAG, "start " + context.getClass().getSimpleName());
    }
}
