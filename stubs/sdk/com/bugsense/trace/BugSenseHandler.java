package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside BugSense crash-reporting SDK (com.bugsense.trace.BugSenseHandler),
 * written from the app's calls: accepts the session start and only logs it; nothing is reported.
 */
public class BugSenseHandler {

    private static final String LOG_TAG = "BugSenseHandler";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(LOG_TAG, "initAndStartSession " + context.getClass().getSimpleName());
    }
}
