/*
 * Runs Facebook login through the SDK's Session API and saves the access token, and later the
 * user's username, via FacebookHelper. connect first tries a cached session. If that session is
 * open, it stores the token and, when asked, fetches the user to store the name. Otherwise it
 * opens a new read session with profile and email permissions and does the same work in the open
 * callback. The optional Callables must be set before connect, and they run after a successful
 * user fetch. The token is also kept in a static field that every instance shares.
 */
package com.torderia.person2vehicle.facebook;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LoginFacebook {

    public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    public static  final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile");
    public static int FACEBOOK_ACTION_READ = 1; 
    public static int FACEBOOK_ACTION_PUBLISH = 2;
    
    private final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "publish_actions");

    private Activity activity;
    /**
     * Static, so the last token obtained by any instance is visible to all of them; each
     * successful cached or fresh login overwrites it.
     */
    public static String accessToken;

    /**
     * The callbacks stay null until their setters are called, and each one is skipped while it is
     * null.
     */
    private Callable<Object> callbackPostLogin;
    private Callable<Object> callbackPostPositiveLogin;
    private Callable<Object> callbackPostNegativeLogin;


    public LoginFacebook(Activity p_activity) {
        activity = p_activity;
        callbackPostPositiveLogin = null;
        callbackPostNegativeLogin = null;
    }
    
    /**
     * The facebookAction argument has no effect on the instance; this constructor differs from the
     * one-argument one only in that it also sets callbackPostLogin to null.
     */
    public LoginFacebook(Activity p_activity, int facebookAction) {
        activity = p_activity;
        callbackPostPositiveLogin = null;
        callbackPostNegativeLogin = null;
        callbackPostLogin = null;
    }

    /**
     * Restores a cached open session and stores its token, running no callback; it does nothing
     * when there is no cached session or the session is not open.
     */
    public void tryCacheLog() {
        Session session = Session.openActiveSessionFromCache(activity);
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();
            FacebookHelper fbH = new FacebookHelper(activity);
            fbH.Store_Auth_verifier(accessToken);
        }
    }

    public void setCallbackPositiveLogin(Callable<Object> callbackPostPositiveLogin) {
        this.callbackPostPositiveLogin = callbackPostPositiveLogin;
    }

    public void setCallbackNegativeLogin(Callable<Object> callbackPostNegativeLogin) {
        this.callbackPostNegativeLogin = callbackPostNegativeLogin;
    }

    public void setCallbackLogin(Callable<Object> callbackPostLogin) {
        this.callbackPostLogin = callbackPostLogin;
    }

    /**
     * boolLoginTyngo matters only on the cached path: when true, the user is fetched to store the
     * username and run callbackPostLogin. The fresh-login path always fetches the user. A null
     * Boolean fails when it is unboxed in the if.
     */
    public void connect(Boolean boolLoginTyngo) {
    	final Session ses;

        final Session session = Session.openActiveSessionFromCache(activity);
        if (session != null && session.isOpened()) {
            accessToken = session.getAccessToken();
            FacebookHelper fbH = new FacebookHelper(activity);
            fbH.Store_Auth_verifier(accessToken);
            if (boolLoginTyngo){
                // The request is asynchronous, so connect returns before the username is stored,
                // and only callbackPostLogin runs on this path, never the positive callback.
                Request request = Request.newMeRequest(session,
                        new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                // A null user leaves the stored name unchanged and runs no
                                // callback.
                                if (user != null) {
                                    // An exception from storing or from the callback is printed
                                    // and not passed on.
                                    try {
                                        LoginFacebook.accessToken = session.getAccessToken();
                                        FacebookHelper fbH = new FacebookHelper(activity);
                                        fbH.Store_Auth_verifier(accessToken);
                                        fbH.Store_Username(user.getUsername());

                                        if (callbackPostLogin != null) {
                                            callbackPostLogin.call();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Request.executeBatchAsync(request);
            }
        } else {
            // With no usable cached session, a new one is built that asks for public_profile and
            // email and may show the login UI.
            ses = new Session(activity);
            Session.OpenRequest request = new Session.OpenRequest(activity)
                    .setPermissions("public_profile", "email");

            request.setCallback(new Session.StatusCallback() {
                @Override
                public void call(final Session session, SessionState state, Exception exception) {

                    // For any state other than opened, nothing happens here, including failures
                    // reported through exception.
                    if (session.isOpened()) {
                        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                if (user != null) {
                                    try {
                                        LoginFacebook.accessToken = session.getAccessToken();
                                        FacebookHelper fbH = new FacebookHelper(activity);
                                        fbH.Store_Auth_verifier(accessToken);
                                        fbH.Store_Username(user.getUsername());
                                        // callbackPostLogin runs before callbackPostPositiveLogin,
                                        // and both sit in one try, so if the first one throws, the
                                        // second is skipped.
                                        if (callbackPostLogin != null) {
                                            callbackPostLogin.call();
                                        }

                                        if (callbackPostPositiveLogin != null) {
                                            callbackPostPositiveLogin.call();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                    }

                }

            });
            // The session is registered as the active session before openForRead starts the login
            // flow.
            Session.setActiveSession(ses);
            ses.openForRead(request);
        }
    }


    /**
     * Only an open cached session is closed and its token cleared; the static accessToken and the
     * token stored through FacebookHelper stay as they are.
     */
    public void disconnect() {

        Session session = Session.openActiveSessionFromCache(activity);
        if (session != null && session.isOpened()) {

            session.closeAndClearTokenInformation();

        }
    }
    
    /**
     * Returns true when every element of subset is in superset; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Runs the positive callback if it is set, otherwise the negative one. It never runs both, and
     * runs neither when both are null; exceptions are printed and not passed on.
     */
    public void procesaLogin() {
    	if (callbackPostPositiveLogin != null) {
            try {
                callbackPostPositiveLogin.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (callbackPostNegativeLogin != null) {
            try {
                callbackPostNegativeLogin.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * FACEBOOK_ACTION_READ (1) opens for read with public_profile, and any other value opens for
     * publish with publish_actions. The session is opened and made active only when a token was
     * loaded into it or allowLoginUI is true; otherwise the method returns null and leaves the
     * active session unchanged.
     */
    private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, int facebookAction) {
        Session session;
        if (facebookAction == FACEBOOK_ACTION_READ) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(FACEBOOK_READ_PERMISSIONS).setCallback(callback);
            session = new Session.Builder(activity).build();
            if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
                Session.setActiveSession(session);
                session.openForRead(openRequest);
                return session;
            }
        }
        else {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(FACEBOOK_PUBLISH_PERMISSIONS).setCallback(callback);
            session = new Session.Builder(activity).build();
            if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
                Session.setActiveSession(session);
                session.openForPublish(openRequest);
                return session;
            }

        }

        return null;
    }

    /**
     * Passes allowLoginUI as true, so a session is always opened for read and the login UI may
     * appear. The method returns true only if that session reports opened right after openForRead
     * is called.
     */
    public Boolean isAuthenticated(){
        List<String> permissions = new ArrayList<String>();

        permissions.add("email");
        permissions.add("publish_actions");

        Session ses = openActiveSession(activity, true, null, FACEBOOK_ACTION_READ);

        if(ses!=null && ses.isOpened())
            return true;
        else
            return false;
    }
}
