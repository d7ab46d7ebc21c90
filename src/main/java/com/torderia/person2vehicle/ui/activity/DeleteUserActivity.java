/*
 * Lets the user close their account. It loads a localized list of reasons into a spinner, and the
 * button sends the chosen reason, an optional free-text detail and the delete-data checkbox
 * through NetUtil. A successful reply wipes local data and restarts at the login screen in a fresh
 * task, while a failure shows the server's message.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.UnsuscribeReasonAdapter;
import com.torderia.person2vehicle.callback.DeleteUserDataCallback;
import com.torderia.person2vehicle.callback.UnsuscribeReasonListCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DeleteUserActivity extends BaseFragmentActivity implements DeleteUserDataCallback, UnsuscribeReasonListCallback{
	
	private Button _bt_unsuscribe;
	private Spinner _spinnerReason;
	private EditText _editTextReason;
	private CheckBox _checkBox;
	/**
	 * Starts empty and is replaced by the server list. Spinner positions index into it, so it must
	 * match the adapter the spinner holds.
	 */
	private ArrayList<GsonInfo> showReasonList = new ArrayList<GsonInfo>();		
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsuscribe_layout);
		// The locale is sent as language and country joined by an underscore, for example "es_ES";
		// the reply arrives in unsuscribeReasonListOk.
		NetUtil.getUnsuscribeReasonList(Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry(), this);
		
		_bt_unsuscribe = (Button)findViewById(R.id.bt_unsuscribe);
		_spinnerReason = (Spinner)findViewById(R.id.sp_unsuscribe_spinner);
		_editTextReason = (EditText)findViewById(R.id.et_unsuscribe_detailed);
		_checkBox = (CheckBox)findViewById(R.id.ck_delete_accept);
		
		_bt_unsuscribe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String unsuscribe_reason_id = "";
				String unsuscribe_reason_detailed = "";
				boolean delete = false;
				
				//Reason
				if (_spinnerReason != null && _spinnerReason.getSelectedItemPosition() >= 0){
					// The value sent is the get_Name of the selected entry, not its position in
					// the list.
					unsuscribe_reason_id = showReasonList.get(_spinnerReason.getSelectedItemPosition()).get_Name();
				}
				else{
					// Reached when nothing is selected, for instance before the reason list has
					// loaded, because the spinner then reports a negative position.
					DialogHelper.showTextDialog(DeleteUserActivity.this, getString(R.string.error), getString(R.string.unsuscribe_error));
					return;
				}
				//Detailed reason
				if (_editTextReason.getText().toString() != null){
					unsuscribe_reason_detailed = _editTextReason.getText().toString();
				}
				//Delete user data
				if (_checkBox != null)
					delete = _checkBox.isChecked();
				
				// The detail may be empty, and delete stays false when the checkbox is absent.
				NetUtil.putUnsuscribeAccount(unsuscribe_reason_id, unsuscribe_reason_detailed, delete, DeleteUserActivity.this);
			}
		});
	}
	
	//WebServer callback
	@Override
	public void deleteUserOk(String errorCode, String message) {
		Toast.makeText(this, R.string.unsuscribe_ok, Toast.LENGTH_LONG).show();
		// Local data is wiped before the login screen starts. CLEAR_TASK together with NEW_TASK
		// drops every activity of the old session, so Back cannot reach them.
		DataManager.sharedManager().deleteAll();
	
		Intent intent = new Intent(this,LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);	
	}
	@Override
	public void deleteUserError(String errorMessage) {
		DialogHelper.showErrorDialog(this, errorMessage);
	}
	
	//Spinner callback
	@Override
	public void unsuscribeReasonListOk(ArrayList<GsonInfo> list) {
		showReasonList = list;
		// A new adapter over the returned list replaces any earlier one, which keeps spinner
		// positions in step with showReasonList.
		UnsuscribeReasonAdapter aa = new UnsuscribeReasonAdapter(this, android.R.layout.simple_spinner_dropdown_item, showReasonList);
		_spinnerReason.setAdapter(aa);
	}
	@Override
	public void unsuscribeReasonListError(String errorMessage) {
		
	}
}
