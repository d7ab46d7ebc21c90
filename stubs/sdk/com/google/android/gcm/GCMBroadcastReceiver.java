package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the outside GCM client library (com.google.android.gcm.GCMBroadcastReceiver),
 * written from the app's calls: the manifest's receiver of GCM's REGISTRATION and RECEIVE
 * broadcasts, which starts {package}.GCMIntentService with the same intent, as GCM does.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
