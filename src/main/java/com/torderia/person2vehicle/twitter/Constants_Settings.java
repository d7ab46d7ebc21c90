package com.torderia.person2vehicle.twitter;

/**
 * Twitter OAuth settings and SharedPreferences keys shared by the Twitter tasks.
 */
public class Constants_Settings {

 // twitter developer consumer key & secret key

    public static final String OAUTH_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    /**
     * Both consumer values go to setOAuthConsumer in the login and publish tasks.
     */
    public static final String OAUTH_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    // keys of the values stored in Shared preference

	public static final String TW_USERNAME="twitter_username";
	/**
	 * Changing any key leaves values saved under the old key unread.
	 */
	public static final String TW_ACCTOKEN="twitter_access_token2";
	public static final String TW_ACCTOKEN_SECRET="twitter_access_token_secret2";
	
	public static final String FB_USERNAME="facebook_username";
	public static final String FB_ACCTOKEN="facebook_access_token2";
	public static final String FB_ACCTOKEN_SECRET="facebook_access_token_secret2";
	
	
    // twitter customized call back protocol "oauth://t4jsample"

	public static final String TWITTER_CALLBACK="oauth://t4jsample";
	
	// shared preferences file name
	
	public static final String SHARED_PREF_NAME="VehwayApp";
	

}
