package com.torderia.person2vehicle.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.torderia.person2vehicle.help.DialogHelper;

import java.util.concurrent.Callable;

/**
 * Posts a message to the user's Facebook feed through the active (or cached) Facebook session,
 * with a progress dialog shown until the post is answered. Facebook twin of
 * DoPublishStoryTwitterTask.
 */
public class DoPublishStoryFacebookTask {

	private static final String LOG_TAG = "DoPublishStoryFacebook";

	private Activity activity;
	private Callable<Object> callable;

	/**
	 * Empty description and link are left out of the post.
	 */
	public DoPublishStoryFacebookTask(Activity caller_activity, String p_message,
			String p_description, String p_link, Callable<Object> _callable) {

		activity = caller_activity;
		callable = _callable;

		DialogHelper.showProgressDialog(activity, "Compartiendo...", null);

		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			session = Session.openActiveSessionFromCache(activity);
		}
		// Without an open session nothing is posted, but the dialog is still dismissed and the
		// callable still called, as in the Twitter task.
		if (session == null || !session.isOpened()) {
			onPublished();
			return;
		}

		Bundle params = new Bundle();
		params.putString("message", p_message);
		if (!TextUtils.isEmpty(p_description))
			params.putString("description", p_description);
		if (!TextUtils.isEmpty(p_link))
			params.putString("link", p_link);

		Request request = new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// A failed post is only logged; the callable runs the same way either way.
				FacebookRequestError error = response.getError();
				if (error != null) {
					Log.e(LOG_TAG, "FacebookRequestError " + error.getErrorMessage());
				}
				onPublished();
			}
		});
		Request.executeBatchAsync(request);
	}

	private void onPublished() {
		DialogHelper.dismissProgressDialog(activity);
		if (callable != null) {
			try {
				callable.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
