package com.torderia.person2vehicle.twitter;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter counterpart of FacebookHelper: keeps the Twitter login in the Constants_Settings
 * preferences through Shar_Pref_Helper and runs the OAuth steps with twitter4j. The network calls
 * (generateNewRequestToken, Store_OAuth_verifier) must run off the main thread.
 */
public class TweetHelper {

	/**
	 * The request token is kept in the preferences, because the verifier that completes it is
	 * handed to another TweetHelper after the web login.
	 */
	private static final String TW_REQTOKEN = "twitter_request_token";
	private static final String TW_REQTOKEN_SECRET = "twitter_request_token_secret";

	private Shar_Pref_Helper shrpref;
	private RequestToken requestToken;

	public TweetHelper(Context context) {
		shrpref = new Shar_Pref_Helper(Constants_Settings.SHARED_PREF_NAME, context);
	}

	/**
	 * Only the access token key counts, as in FacebookHelper.
	 */
	public boolean verify_logindata() {
		return shrpref.isExist(Constants_Settings.TW_ACCTOKEN);
	}

	/**
	 * Asks Twitter for a request token that returns to Constants_Settings.TWITTER_CALLBACK. On a
	 * TwitterException it is only printed and get_AuthenticationURL returns null.
	 */
	public void generateNewRequestToken() {
		try {
			requestToken = newTwitter().getOAuthRequestToken(Constants_Settings.TWITTER_CALLBACK);
			shrpref.Write_String(TW_REQTOKEN, requestToken.getToken());
			shrpref.Write_String(TW_REQTOKEN_SECRET, requestToken.getTokenSecret());
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	public String get_AuthenticationURL() {
		return requestToken != null ? requestToken.getAuthenticationURL() : null;
	}

	/**
	 * Trades the verifier and the stored request token for the access token and stores it. On a
	 * TwitterException it is only printed and nothing is stored.
	 */
	public void Store_OAuth_verifier(String verifier) {
		RequestToken token = new RequestToken(shrpref.Get_stringfrom_shprf(TW_REQTOKEN), shrpref.Get_stringfrom_shprf(TW_REQTOKEN_SECRET));
		try {
			AccessToken accessToken = newTwitter().getOAuthAccessToken(token, verifier);
			shrpref.Write_String(Constants_Settings.TW_ACCTOKEN, accessToken.getToken());
			shrpref.Write_String(Constants_Settings.TW_ACCTOKEN_SECRET, accessToken.getTokenSecret());
			shrpref.Remove_Value(TW_REQTOKEN);
			shrpref.Remove_Value(TW_REQTOKEN_SECRET);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	public void Store_Username(String username) {
		try {
			shrpref.Write_String(Constants_Settings.TW_USERNAME, username);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Twitter newTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUseSSL(true);
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();
		twitter.setOAuthConsumer(Constants_Settings.OAUTH_CONSUMER_KEY, Constants_Settings.OAUTH_CONSUMER_SECRET);
		return twitter;
	}
}
