package es.mediasmart.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside MediaSmart SDK (es.mediasmart.sdk.MSConversionTracker), written from
 * the app's calls: accepts a conversion report and only logs it; nothing is sent.
 */
public class MSConversionTracker {

    private static final String LOG_TAG = "MSConversionTracker";

    public static void reportConversion(Context context, String appId, int goal) {
        Log.d(LOG_TAG, "reportConversion " + appId + " goal " + goal);
    }
}
