/*
 * Logs a user in to Twitter with twitter4j and records their screen name. connect runs ConnectTask
 * in the background. If TweetHelper accepts the saved login data, the task builds a client from
 * the access token pair in the "VehwayApp" preferences, looks up the user and then runs the
 * registered callbacks. Otherwise it starts TwitterWebActivity with a fresh authorization URL
 * under request code 2. doAfterWebViewLogin hands DoAfterLoginTwitterTask a Callable that rebuilds
 * the same client and stores the screen name.
 */
package com.torderia.person2vehicle.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.torderia.person2vehicle.ui.activity.TwitterWebActivity;

import java.util.concurrent.Callable;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class LoginTwitter {

    private TweetHelper tweet_hlp;
    /**
     * Static, so every LoginTwitter shares it, and each new instance replaces the activity that
     * running tasks and doAfterWebViewLogin-independent code will use.
     */
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    public final static String TWITTER_CALLBACK_URL = "oauth://t4jsample";

    // Twitter oauth urls
    static final String URL_TWITTER_AUTH = "auth_url";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

    // Shared Preferences
    static String PREFERENCE_NAME = "twitter_oauth";
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    /**
     * Static and set on each verified connect to the token string read from preferences, so the
     * last connect wins across instances.
     */
    private static String accessToken;
    private User userTwitter;
    /**
     * Runs after the user lookup whether or not it succeeded, and before the positive or negative
     * callback.
     */
    private Callable<Object> callbackPostLogin;
    private Callable<Object> callbackPostPositiveLogin; // Die Function die ausgeführt wird, wenn der Login erfolgreich war.
    private Callable<Object> callbackPostNegativeLogin;

    /**
     * Callbacks start unset, so a verified login with none registered runs no callback at all.
     */
    public LoginTwitter(Activity p_activity) {
        activity = p_activity;
        callbackPostPositiveLogin = null;
        callbackPostNegativeLogin = null;
    }

    /**
     * The callbacks are read inside the background task, so set them before calling this for them
     * to take effect.
     */
    public void connect(Boolean boolLoginTyngo) {
        new LoginTwitter.ConnectTask().execute(boolLoginTyngo);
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
     * Everything, including the network lookup and the callbacks, runs in doInBackground, so
     * callbacks execute off the UI thread.
     */
    private class ConnectTask extends AsyncTask<Object, Integer, Object>
    {
        @Override
        protected Object doInBackground(Object... params) {
            Boolean b = (Boolean) params[0];
            tweet_hlp = new TweetHelper(activity);
            // The branch decides between reusing saved tokens and starting a fresh web
            // authorization.
            if (tweet_hlp.verify_logindata()) {
                new Constants_Settings();
                final Shar_Pref_Helper shrpref = new Shar_Pref_Helper("VehwayApp", activity);
                String accessTokenAusShar = shrpref.Get_stringfrom_shprf("twitter_access_token2");
                accessToken = accessTokenAusShar;
                String accessTokenSecret = shrpref.Get_stringfrom_shprf("twitter_access_token_secret2");
                // twitter4j reads the user id from the token text before its first dash, for
                // example "12345-abc" gives 12345, so no network call is needed to get userID.
                AccessToken accessToken = new AccessToken(accessTokenAusShar, accessTokenSecret);
                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setUseSSL(true);
                Twitter twitter = new TwitterFactory(cb.build()).getInstance();
                twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                twitter.setOAuthAccessToken(accessToken);
                final long userID = accessToken.getUserId();

                // A failed lookup is printed. userTwitter and the stored username then keep
                // their earlier values, and the negative callback runs instead of the positive one.
                boolean lookupOk = true;
                try {
                    User user = twitter.showUser(userID);
                    userTwitter = user;
                    tweet_hlp.Store_Username(user.getScreenName());
                } catch (twitter4j.TwitterException e) {
                    e.printStackTrace();
                    lookupOk = false;
                }

                // An exception from this callback is only printed, so the positive or negative
                // callback below still runs.
                if (callbackPostLogin != null) {
                    try {
                        callbackPostLogin.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The negative callback runs when the user lookup failed or no positive callback
                // is set.
                if (lookupOk && callbackPostPositiveLogin != null) {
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
            } else {
                // User is invalid

                tweet_hlp.generateNewRequestToken();
                // The URL comes from the request token generated on the previous line, so that
                // call must come first.
                String authApiTwitter = tweet_hlp.get_AuthenticationURL();

                final Intent loginTwitter = new Intent(activity, TwitterWebActivity.class);
                loginTwitter.putExtra("URL", authApiTwitter);
                // The result arrives in the activity's onActivityResult with request code 2, which
                // its handler must match.
                activity.startActivityForResult(loginTwitter, 2);
            }

            return null;
        }
    }

    /**
     * The web login's verifier and the saveTyngoLogin flag go to DoAfterLoginTwitterTask together
     * with a Callable that refreshes the stored username from the tokens saved under the
     * preference keys used by ConnectTask.
     */
    public static void doAfterWebViewLogin(final Activity p_activity, String oauthVerifier, Boolean saveTyngoLogin,
                                           Boolean processLogin) {
        new DoAfterLoginTwitterTask(p_activity, oauthVerifier, new Callable<Object>() {
            @Override
            public Object call() {
                new Constants_Settings();
                final Shar_Pref_Helper shrpref = new Shar_Pref_Helper("VehwayApp", p_activity);
                String accessTokenAusShar = shrpref.Get_stringfrom_shprf("twitter_access_token2");
                String accessTokenSecret = shrpref.Get_stringfrom_shprf("twitter_access_token_secret2");
                AccessToken accessToken = new AccessToken(accessTokenAusShar, accessTokenSecret);
                twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
                cb.setUseSSL(true);
                final Twitter twitter = new TwitterFactory(cb.build()).getInstance();
                twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                twitter.setOAuthAccessToken(accessToken);
                final long userID = accessToken.getUserId();
                final TweetHelper tweet_hlp = new TweetHelper(p_activity);

                // The lookup runs on its own thread, and the join below makes call return only
                // after the screen name has been stored or the lookup has failed.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        User user = null;
                        try {
                            user = twitter.showUser(userID);
                        } catch (twitter4j.TwitterException e) {
                            e.printStackTrace();
                        }
                        // A failed lookup leaves user null, so the previously stored username is
                        // kept.
                        if (user != null) {
                            tweet_hlp.Store_Username(user.getScreenName());
                        }
                    }
                });
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    // On interruption the stack trace is printed and call returns without waiting
                    // for the lookup to finish.
                    e.printStackTrace();
                }

                return null;
            }
        }, saveTyngoLogin);
    }
}
