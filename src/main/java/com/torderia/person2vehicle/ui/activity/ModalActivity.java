/*
 * Shows a dismissible text panel whose content is read by FileHelper for an int id passed as the
 * idText extra; tapping dismiss returns RESULT_OK.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.help.FileHelper;

public class ModalActivity extends Activity {

	public final static String idTextString = "idText";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modal_layout);

		TextView tvTerms = (TextView) findViewById(R.id.tv_terms);
		TextView tvDismiss = (TextView) findViewById(R.id.tv_dismiss);
		
		Bundle bundle = getIntent().getExtras();
		
		// Without extras, or without idText, the text view keeps its layout content.
		if ((bundle != null) && !bundle.isEmpty()) {
			if (getIntent().hasExtra(idTextString)) {
				int id = bundle.getInt(idTextString);
				
				tvTerms.setText(FileHelper.readFromFile(this, id));
			}
		}
		
		tvDismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
				// Applies slide2 as both the enter and exit animation after finishing.
				overridePendingTransition(R.anim.slide2, R.anim.slide2);
			}
		});
	}

	
}
