/*
 * Finishes a Twitter login, and either constructor starts the background task at once, so callers
 * need no further call. The task hands the OAuth verifier to TweetHelper and reads the access
 * token and secret from the shared preferences file. It then builds an SSL Twitter client with
 * those tokens and the consumer keys, looks up the user and stores the screen name through
 * TweetHelper. The post-execute callable then runs on the UI thread whether or not the lookup
 * succeeded.
 */
package com.torderia.person2vehicle.twitter;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class DoAfterLoginTwitterTask {

	private String accessToken;
	private String tokenSecret;
	private Activity activity;
	private String oauthVerifier;
	private Fragment fragment;
	private User userTwitter;
	private Callable<Object> postExecuteFunction;
	private Boolean saveTyngoLogin;
	
	public DoAfterLoginTwitterTask(Activity p_activity, String oauth_verifier, Callable<Object> myFunc, Boolean saveLogin) {
		
		this.postExecuteFunction = myFunc;
		this.activity = p_activity;
		this.oauthVerifier = oauth_verifier;
		this.saveTyngoLogin = saveLogin;
		AfterLoginTwitterTask doLoginTwitterTask = new AfterLoginTwitterTask();
		doLoginTwitterTask.execute();
	}	
	
	/**
	 * Same as the other constructor, but it also keeps the Fragment.
	 */
	public DoAfterLoginTwitterTask(Activity p_activity, String oauth_verifier, Callable<Object> myFunc, Boolean saveLogin, Fragment p_fragment) {
		
		this.postExecuteFunction = myFunc;
		this.activity = p_activity;
		this.oauthVerifier = oauth_verifier;
		this.saveTyngoLogin = saveLogin;
		this.fragment = p_fragment;
		AfterLoginTwitterTask doLoginTwitterTask = new AfterLoginTwitterTask();
		doLoginTwitterTask.execute();
	}


	private class AfterLoginTwitterTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			
	    	Constants_Settings constantset = new Constants_Settings();
	    	Shar_Pref_Helper shrpref = new Shar_Pref_Helper(Constants_Settings.SHARED_PREF_NAME,activity);

	    	TweetHelper tweet_hlp = new TweetHelper(activity);
	    	tweet_hlp.Store_OAuth_verifier(oauthVerifier);
	    	
	    	String strAccessToken = shrpref.Get_stringfrom_shprf(Constants_Settings.TW_ACCTOKEN);
	    	String strAccessTokenSecret = shrpref.Get_stringfrom_shprf(Constants_Settings.TW_ACCTOKEN_SECRET);
	    	
	    	accessToken = strAccessToken;
	    	tokenSecret = strAccessTokenSecret;

			// The tokens are whatever the preferences hold under TW_ACCTOKEN and
			// TW_ACCTOKEN_SECRET, and the user id used below is taken from this access token by
			// twitter4j.
			AccessToken accessToken = new AccessToken(strAccessToken,strAccessTokenSecret); // create access token
			
	        ConfigurationBuilder cb = new ConfigurationBuilder();
	        cb.setUseSSL(true);
	        
	        // initialize Twitter Object
			Twitter twitter = new TwitterFactory(cb.build()).getInstance();
			twitter.setOAuthConsumer(Constants_Settings.OAUTH_CONSUMER_KEY,Constants_Settings.OAUTH_CONSUMER_SECRET);
					
			twitter.setOAuthAccessToken(accessToken);
			
			long userID = accessToken.getUserId();
			User user;

			try {
				user = twitter.showUser(userID);
				userTwitter = user;
				String username = user.getScreenName();
				tweet_hlp.Store_Username(username); // Store Twitter username
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		 protected void onPostExecute(Object result) {
			// Exceptions from the callable are printed and caught here, so they do not propagate
			// out of onPostExecute.
			if (postExecuteFunction != null) {
				try {
					postExecuteFunction.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
