/*
 * Shows a share popup with Facebook, Twitter and mail buttons and closes itself once a share
 * completes. Each social button stores its channel in shareTipo; if the user is not yet logged in,
 * the login flow runs and its result comes back through onActivityResult, which reads shareTipo to
 * resume publishing on the right network. Both publish tasks receive the same shareSocialCallback,
 * which reports a conversion, thanks the user and finishes the screen. Mail sharing goes through a
 * system chooser started with SHARE_REQUEST_CODE, and its result also finishes the activity.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.facebook.DoPublishStoryFacebookTask;
import com.torderia.person2vehicle.facebook.FacebookHelper;
import com.torderia.person2vehicle.facebook.LoginFacebook;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.twitter.DoPublishStoryTwitterTask;
import com.torderia.person2vehicle.twitter.LoginTwitter;
import com.torderia.person2vehicle.twitter.TweetHelper;

import es.mediasmart.sdk.MSConversionTracker;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class RBShareActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Created in onCreate and passed to both publish tasks, so it exists before any button can be
	 * clicked.
	 */
	private Callable<Object> shareSocialCallback;
	/**
	 * Holds "FACEBOOK" or "TWITTER" once a social button is tapped. It stays empty until then, so
	 * onActivityResult ignores unrelated results.
	 */
	private String shareTipo = "";
	
	/**
	 * Used as the request code of the mail chooser and also as the numeric argument of every
	 * conversion report in this class.
	 */
	private final int SHARE_REQUEST_CODE = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_popup_share);
		
		Button btnFacebook = (Button)findViewById(R.id.btn_share_facebook);
		Button btnTwitter = (Button)findViewById(R.id.btn_share_twitter);
		Button btnMail = (Button)findViewById(R.id.btn_share_mail);
		
		btnFacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnMail.setOnClickListener(this);
		
		// Runs after a social post: it reports the conversion, shows the thanks toast and
		// finishes, which closes the popup.
		shareSocialCallback = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				MSConversionTracker.reportConversion(getApplicationContext(), "vehway", SHARE_REQUEST_CODE);
				Toast.makeText(RBShareActivity.this, R.string.share_thanks, Toast.LENGTH_LONG).show();
				finish();				

				return null;
			}			
		};
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_facebook:
		{
			// Only the not-logged-in branch below uses this login object.
			LoginFacebook loginf = new LoginFacebook(this, LoginFacebook.FACEBOOK_ACTION_READ);
			final FacebookHelper fbh = new FacebookHelper(this);
			Boolean logged = fbh.verify_logindata();
			
			shareTipo = "FACEBOOK";
			
			// SI LOGEADO, PUBLICAR
			if(logged){
				shareVehwayOnFacebook();
			}
			// SI NO, LOGEAR Y PUBLICAR
			else{					
				// The callback is registered before connect so that a successful login shows the
				// sharing dialog and then publishes.
				loginf.setCallbackPositiveLogin(new Callable<Object>() {
					@Override
					public Object call() {
						DialogHelper.showProgressDialog(RBShareActivity.this, getString(R.string.sharing), null, false);
						shareVehwayOnFacebook();
						return null;
					}				
				});
				loginf.connect(false);				
			}
			break;
		}
		case R.id.btn_share_twitter:
		{
			LoginTwitter loginTw = new LoginTwitter(this);
			TweetHelper twitterHelper = new TweetHelper(this);
			Boolean bTwitter = twitterHelper.verify_logindata();
			shareTipo = "TWITTER";
			if(bTwitter){
				DialogHelper.showProgressDialog(this, getString(R.string.sharing), null, false);
				shareVehwayOnTwitter();
			}else{
				// The login result returns later through onActivityResult, carrying an
				// oauth_verifier extra, and publishing resumes there.
				loginTw.connect(false);	
			}
			
			break;
		}
		case R.id.btn_share_mail:
		{
			// Builds a plain-text chooser with the share text and subject, so the user can pick
			// mail or any other text handler.
			final Intent shareIntent =	ShareCompat.IntentBuilder.from(this)
		    .setText(getString(R.string.share_text_to_share))
		    .setSubject(getString(R.string.share_subject))
		    .setChooserTitle(R.string.share_title)
		    .setType(getString(R.string.mime_text_plain))
		    .createChooserIntent();


		   startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
		   // The conversion is reported as soon as the chooser opens, before its result is known.
		   MSConversionTracker.reportConversion(getApplicationContext(), "vehway", SHARE_REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case SHARE_REQUEST_CODE:
		{
			// The screen finishes on any result, so cancelling the chooser also closes the popup.
			if(resultCode == RESULT_OK){
				Toast.makeText(this, R.string.share_thanks, Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		}
		default:
		{
			if(shareTipo != null && !shareTipo.isEmpty() && !shareTipo.equals("null") && !shareTipo.isEmpty()){
				if(shareTipo.equals("FACEBOOK")){				
					// The active session must process the login result before publishing can use
					// it.
					Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);					
					shareVehwayOnFacebook();					
				}else if(shareTipo.equals("TWITTER")){
					if(data != null && data.getExtras() != null){
						String oauth_Verifier = (String) data.getExtras().get("oauth_verifier");
						// A missing verifier, an empty one or the literal "null" leaves the screen
						// open without posting.
						if(oauth_Verifier != null && !oauth_Verifier.isEmpty() && !oauth_Verifier.equals("null")){
							LoginTwitter.doAfterWebViewLogin(this, oauth_Verifier, true, false);
							DialogHelper.showProgressDialog(this, "Compartiendo...", null, false);
							shareVehwayOnTwitter();
						}
					}				
				}
			}
			break;
		}
		}
		
	}
	
	public void shareVehwayOnFacebook(){
		String msg = getString(R.string.share_text_to_share);
		new DoPublishStoryFacebookTask(this, msg, "", "url", shareSocialCallback);				
	}
	
	public void shareVehwayOnTwitter(){		
		String text = getString(R.string.share_text_to_share);
		new DoPublishStoryTwitterTask(this, text, shareSocialCallback);				
	}
	
	/**
	 * Runs an FQL query for the publish_actions permission. If the returned value is not 1, it
	 * asks for that permission. JSON and request errors are only logged.
	 */
	public void asyncQueryIfHasPublishPermissions(){
		String fqlQuery = "SELECT publish_actions FROM permissions WHERE uid = me()";
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);

		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params, HttpMethod.GET,
			new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
		try {
		        if (innerJSONObject.getJSONArray("data").getJSONObject(0).getInt(
						"publish_actions") != 1)
				{
		// show the Allow Permission Dialog
				requestFaceBookPublishPermissions();
				}
			} 
		catch (JSONException e)
		{
		Log.e("FacebookIntegration","JSON error "+ e.getMessage());
		}
		     FacebookRequestError error = response.getError();
			if (error != null) {
		Log.e("FacebookIntegration","FacebookRequestError "+ error.getErrorMessage());
				}
			}
		});
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Reopens the cached session and asks it for the publish_actions permission.
	 */
	private void requestFaceBookPublishPermissions() {
		Session session = Session.openActiveSessionFromCache(this);
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions"));
		session.requestNewPublishPermissions(newPermissionsRequest);
	}
	
	
}
