/*
 * Shows a fixed web page in a WebView, loading it again each time the screen resumes.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.torderia.person2vehicle.R;

public class ParabrisasActivity extends BaseFragmentActivity {
	
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.parabrisas_activity);
		
		webview = (WebView) findViewById(R.id.parabrisas_webview);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	      // Loading in onResume reloads the page whenever the screen returns to the foreground.
	      webview.loadUrl("http://www.carportal.example/parabrisas.html");   
		
	}
}
