/*
 * Posts a text as a status update on the stored Twitter account while a progress dialog is shown.
 * The constructor opens the dialog and starts the background task. The task builds an SSL Twitter
 * client from the preference-stored tokens and consumer keys and calls updateStatus. onPostExecute
 * then closes the dialog and either shows a failure toast or runs the callable.
 */
package com.torderia.person2vehicle.twitter;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torderia.person2vehicle.help.DialogHelper;

import java.util.concurrent.Callable;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class DoPublishStoryTwitterTask {
	private Activity activity;
	private String rrss_feed_description;
	private Callable<Object> callable;

	public DoPublishStoryTwitterTask(Activity caller_activity,
			String p_rss_feed_description, Callable<Object> _callable){

		activity = caller_activity;
		rrss_feed_description = p_rss_feed_description;
		callable = _callable;
        	
        DialogHelper.showProgressDialog(activity,"Compartiendo...",null);
		
        publishStoryTask publish_story_task = new publishStoryTask();
		publish_story_task.execute();		
	}

	private class publishStoryTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			TweetHelper tweet_hlp = new TweetHelper(activity);
			// When TweetHelper reports no login data, nothing is posted and null is returned, so
			// onPostExecute runs the callable just as it does after a posted status.
			if (tweet_hlp.verify_logindata()) {
			    	
			    	Constants_Settings constantset = new Constants_Settings();
			    	Shar_Pref_Helper shrpref = new Shar_Pref_Helper(Constants_Settings.SHARED_PREF_NAME,activity);
					
			    	String strAccessToken = shrpref.Get_stringfrom_shprf(Constants_Settings.TW_ACCTOKEN);
			    	String strAccessTokenSecret = shrpref.Get_stringfrom_shprf(Constants_Settings.TW_ACCTOKEN_SECRET);
			
					// updating status text 
					AccessToken accessToken = new AccessToken(strAccessToken,strAccessTokenSecret); // create access token
					
			        ConfigurationBuilder cb = new ConfigurationBuilder();
			        cb.setUseSSL(true);
			        
			        // initialize Twitter Object
					Twitter twitter = new TwitterFactory(cb.build()).getInstance();
					twitter.setOAuthConsumer(Constants_Settings.OAUTH_CONSUMER_KEY,Constants_Settings.OAUTH_CONSUMER_SECRET);
							
					twitter.setOAuthAccessToken(accessToken);
			
					try {
						// A failed update is returned so the user is told, and the callable is then
						// not run.
						twitter.updateStatus(rrss_feed_description);
					} catch (TwitterException e) {
						e.printStackTrace();
						return e;
					}
				}
			
			return null;
		}
		
        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed before either branch, so it closes after a posted, failed or
            // skipped update alike.
            DialogHelper.dismissProgressDialog(activity);
            // Only a TwitterException result counts as failure, and a null result from a posted or
            // skipped update falls through to the callable.
            if (result instanceof TwitterException) {
                Toast.makeText(activity, "No se pudo compartir", Toast.LENGTH_LONG).show();
            } else if (callable != null){
        		try {
					callable.call();
				} catch (Exception e) {
					// Exceptions from the callable are printed and go no further.
					e.printStackTrace();
				}
        	}
        }
		
	}
	
}
