package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torderia.person2vehicle.twitter.Constants_Settings;

/**
 * Shows the Twitter sign-in page given in the "URL" extra. When the page sends the browser to
 * Constants_Settings.TWITTER_CALLBACK, the activity finishes with RESULT_OK and the
 * "oauth_verifier" of that address as extra (RESULT_CANCELED when it has none, e.g. a denied
 * login). Back leaves with RESULT_CANCELED.
 */
public class TwitterWebActivity extends Activity {

	private static final String EXTRA_URL = "URL";
	private static final String EXTRA_OAUTH_VERIFIER = "oauth_verifier";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// LoginTwitter passes null when the request token could not be had.
		if (url == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleCallback(url);
			}

			// A redirect of the page load itself to the callback may show up only here, or as a
			// failed load of the unknown scheme below.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!handleCallback(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				handleCallback(failingUrl);
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}

	/**
	 * Returns true for the callback address, after finishing with its verifier (once).
	 */
	private boolean handleCallback(String url) {
		if (url == null || !url.startsWith(Constants_Settings.TWITTER_CALLBACK)) {
			return false;
		}
		if (!isFinishing()) {
			String verifier = Uri.parse(url).getQueryParameter(EXTRA_OAUTH_VERIFIER);
			if (verifier != null) {
				Intent data = new Intent();
				data.putExtra(EXTRA_OAUTH_VERIFIER, verifier);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		return true;
	}
}
