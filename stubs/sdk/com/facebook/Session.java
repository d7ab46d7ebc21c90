package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.Session), written from the app's calls.
 * There is no Facebook login screen here: opening a session without a cached token is the login
 * step of a stand-in user, who is logged in at once. Its StatusCallback then hears OPENED on the
 * main thread, as after a real login. Token, permissions and user id are cached in
 * SharedPreferences, where the next new Session and openActiveSessionFromCache find them.
 */
public class Session {

    private static final String CACHE_NAME = "com.facebook.Session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_USER_ID = "user_id";

    private static Session activeSession;

    private final Context context;
    private final Set<String> permissions = new LinkedHashSet<String>();
    private SessionState state;
    private String accessToken;
    private StatusCallback callback;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences cache = cache();
        accessToken = cache.getString(KEY_TOKEN, null);
        if (accessToken != null) {
            permissions.addAll(Arrays.asList(TextUtils.split(cache.getString(KEY_PERMISSIONS, ""), ",")));
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens and activates the cached session, or returns null when no token is cached.
     */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.open(null);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    /**
     * A cached token opens the session at once; otherwise the stand-in user logs in on the main
     * thread. Either way the callback hears OPENED from the main thread.
     */
    private void open(OpenRequest openRequest) {
        if (openRequest != null) {
            callback = openRequest.callback;
            permissions.addAll(openRequest.permissions);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            state = SessionState.OPENED;
            save();
            postState();
        } else if (state == SessionState.CREATED) {
            state = SessionState.OPENING;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    accessToken = "standin-" + UUID.randomUUID();
                    state = SessionState.OPENED;
                    save();
                    if (callback != null) {
                        callback.call(Session.this, state, null);
                    }
                }
            });
        } else {
            throw new UnsupportedOperationException("Session: cannot open a session that is " + state);
        }
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session");
        }
        permissions.addAll(newPermissionsRequest.permissions);
        state = SessionState.OPENED_TOKEN_UPDATED;
        save();
        postState();
    }

    /**
     * The stand-in starts no login activity, so no activity result belongs to it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        state = SessionState.CLOSED;
        cache().edit().remove(KEY_TOKEN).remove(KEY_PERMISSIONS).commit();
        postState();
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * Id of the stand-in user; made once per install and kept across logins.
     */
    String getUserId() {
        SharedPreferences cache = cache();
        String userId = cache.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = String.valueOf(100000000L + new Random().nextInt(900000000));
            cache.edit().putString(KEY_USER_ID, userId).commit();
        }
        return userId;
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    private void save() {
        cache().edit()
                .putString(KEY_TOKEN, accessToken)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", permissions))
                .commit();
    }

    private void postState() {
        final StatusCallback statusCallback = callback;
        final SessionState currentState = state;
        if (statusCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                statusCallback.call(Session.this, currentState, null);
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private final Set<String> permissions = new LinkedHashSet<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return setPermissions(Arrays.asList(permissions));
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
