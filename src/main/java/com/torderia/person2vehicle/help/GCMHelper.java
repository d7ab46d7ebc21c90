package com.torderia.person2vehicle.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.torderia.person2vehicle.net.NetUtil;

public class GCMHelper {

    private final static String SP_GCM = "sp_gcm";
    private final static String KEY_TOKEN = "key_token";

    /**
     * Get GCM registration id.
     * <p>If it differs from the stored one, it is renewed on the server. </p>
     * @param context
     * @return
     */
    public static String getAndSetRegistrationId(Context context) {
        String regId = "";
        SharedPreferences sp = context.getSharedPreferences(SP_GCM, Context.MODE_PRIVATE);
        String regIdOldString = sp.getString(KEY_TOKEN, "");
        // checkDevice throws UnsupportedOperationException where GCM is unavailable; then nothing
        // is stored and "" is returned.
        try {
            GCMRegistrar.checkDevice(context);

            GCMRegistrar.checkManifest(context);

            regId = GCMRegistrar.getRegistrationId(context);
            if (regId.equals("")) { // no registrado en GCM
                // register only starts registration, so this call returns "" and stores nothing.
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            }

            /*
             * Check if the device token has changed
             * @key : Old device token
             * @new : new device token
             */
            Log.d("GCM TOKEN: ", "gcm : " + (regId.equals("") ? "none" : "set"));
            if (regId.equals("")) return regId;
            // The server is told only when an earlier non-empty token exists and differs.
            if (!TextUtils.isEmpty(regIdOldString) && !regId.equals(regIdOldString))
                NetUtil.getRenewToken(regIdOldString, regId, null);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_TOKEN, regId);
            editor.commit();
        } catch (UnsupportedOperationException use) {
        }

        return regId;
    }
}
