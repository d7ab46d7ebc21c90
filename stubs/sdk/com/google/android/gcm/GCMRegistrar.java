package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the outside GCM client library (com.google.android.gcm.GCMRegistrar), written from
 * the app's calls. It plays both the library and the device's push service, talking to the stub
 * server named by the system property "gcm.serverUrl":
 * - register asks {gcm.serverUrl}register (form sender, app), on a background thread, for a
 *   registration id;
 * - while an id is known, {gcm.serverUrl}poll?id=... is fetched every POLL_INTERVAL_MS (timed by a
 *   main-looper Handler, fetched on a background thread) for the pushes queued for that id.
 * Ids and pushes reach the app as GCM hands them over: a REGISTRATION or RECEIVE broadcast to the
 * app's package, sent on the main thread, which the manifest's GCMBroadcastReceiver passes on to
 * {package}.GCMIntentService. Without "gcm.serverUrl" nothing goes to the network: register does
 * nothing and nothing is polled.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String LOG_TAG = "GCMRegistrar";
    private static final String PROPERTY_SERVER_URL = "gcm.serverUrl";
    private static final String PREFS_NAME = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final long POLL_INTERVAL_MS = 3000;

    /**
     * What is polled: the id, the context pushes are handed to, and a generation that retires the
     * timers of an earlier poll.
     */
    private static Context pollContext;
    private static String pollRegId;
    private static int pollGeneration;

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Throws IllegalStateException unless the manifest defines {package}.permission.C2D_MESSAGE and
     * declares the GCMBroadcastReceiver.
     */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        ActivityInfo[] receivers;
        try {
            receivers = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName() + " for package " + packageName);
    }

    /**
     * The stored id, "" when not registered. A known id (re)starts the polling for it.
     */
    public static String getRegistrationId(Context context) {
        String regId = prefs(context).getString(KEY_REG_ID, "");
        if (!regId.isEmpty()) {
            startPolling(context, regId);
        }
        return regId;
    }

    /**
     * Only starts the registration; its outcome arrives later as a REGISTRATION broadcast with
     * "registration_id" or "error".
     */
    public static void register(Context context, String... senderIds) {
        final String serverUrl = System.getProperty(PROPERTY_SERVER_URL);
        if (serverUrl == null) {
            Log.d(LOG_TAG, "register: no " + PROPERTY_SERVER_URL + ", nothing sent");
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String form = "sender=" + encode(TextUtils.join(",", senderIds)) + "&app=" + encode(appContext.getPackageName());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_REGISTRATION);
                try {
                    String regId = fetch(serverUrl + "register", form).trim();
                    if (regId.isEmpty()) {
                        throw new IOException("empty registration id");
                    }
                    intent.putExtra(EXTRA_REGISTRATION_ID, regId);
                } catch (IOException e) {
                    Log.w(LOG_TAG, "register failed: " + e);
                    intent.putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
                }
                deliver(appContext, intent);
            }
        }, "GCM register");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Kept by GCMBaseIntentService when a registration arrives, as the library does; "" forgets it.
     */
    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        if (regId.isEmpty()) {
            synchronized (GCMRegistrar.class) {
                pollContext = null;
                pollRegId = null;
                pollGeneration++;
            }
        } else {
            startPolling(context, regId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void startPolling(Context context, String regId) {
        if (System.getProperty(PROPERTY_SERVER_URL) == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        int generation;
        synchronized (GCMRegistrar.class) {
            if (appContext == pollContext && regId.equals(pollRegId)) {
                return;
            }
            pollContext = appContext;
            pollRegId = regId;
            generation = ++pollGeneration;
        }
        schedulePoll(generation);
    }

    private static void schedulePoll(final int generation) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                poll(generation);
            }
        }, POLL_INTERVAL_MS);
    }

    /**
     * Runs on the main thread: fetches on a background thread, hands each push over as a RECEIVE
     * broadcast and then times the next poll.
     */
    private static void poll(final int generation) {
        final Context context;
        final String regId;
        synchronized (GCMRegistrar.class) {
            if (generation != pollGeneration) {
                return;
            }
            context = pollContext;
            regId = pollRegId;
        }
        final String serverUrl = System.getProperty(PROPERTY_SERVER_URL);
        if (serverUrl == null) {
            schedulePoll(generation);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Intent> pushes = new ArrayList<Intent>();
                try {
                    JSONArray array = new JSONArray(fetch(serverUrl + "poll?id=" + encode(regId), null));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject push = array.getJSONObject(i);
                        Intent intent = new Intent(ACTION_RECEIVE);
                        Iterator<String> keys = push.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            intent.putExtra(key, String.valueOf(push.get(key)));
                        }
                        pushes.add(intent);
                    }
                } catch (IOException e) {
                    Log.w(LOG_TAG, "poll failed: " + e);
                } catch (JSONException e) {
                    Log.w(LOG_TAG, "poll answer unreadable: " + e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (GCMRegistrar.class) {
                            if (generation != pollGeneration) {
                                return;
                            }
                        }
                        for (Intent push : pushes) {
                            deliver(context, push);
                        }
                        schedulePoll(generation);
                    }
                });
            }
        }, "GCM poll");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Broadcasts a GCM intent to the app's package from the main thread, as the push service does.
     */
    private static void deliver(final Context context, final Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * GET (form null) or form-encoded POST; returns the body of a 200 answer.
     */
    private static String fetch(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
