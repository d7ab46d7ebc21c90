/*
 * Base activity shared by the app's screens: it wires the plate text field, the microphone and the
 * navigation buttons, runs a plate search through NetUtil, and sends each search outcome to the
 * next screen. A search starts in onLicensePlateClick, shows a progress dialog, and ends in one of
 * the searchFinished callbacks. When nothing is found for a plate of the expected form that is not
 * one of the user's own vehicles, a second request for its registration date follows and ends in
 * the getNumberPlateRegistrationDate callbacks. Search results pass between screens through the
 * DataManager singleton, and network failures for all subclasses are handled here.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ActionBarCallback;
import com.torderia.person2vehicle.callback.ActivityVisibleCallback;
import com.torderia.person2vehicle.callback.FailureCallback;
import com.torderia.person2vehicle.callback.NumberPlateRegistrationDateDataCallback;
import com.torderia.person2vehicle.callback.SearchResultCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.Messages;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseFragmentActivity extends FragmentActivity implements 
NumberPlateRegistrationDateDataCallback, FailureCallback, ActionBarCallback, SearchResultCallback, ActivityVisibleCallback {

	/**
	 * True from onCreate until the first onResume or onPause. onActivityResult sets it back to
	 * true just before a voice-driven search, so subclasses can tell a fresh start or voice search
	 * from an ordinary return.
	 */
	protected boolean isFirstCreated = true;
	/**
	 * Reported through ActivityVisibleCallback; true between onResume or onRestoreInstanceState
	 * and the next onPause or onSaveInstanceState.
	 */
	private boolean isVisible;
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 0;
	private final static int CAMERA_RECOGNITION_REQUEST_CODE = 1;
	/**
	 * Holds the plate between searchFinishedWithNone and getNumberPlateRegistrationDateOk, still
	 * carrying the leading "e" that onLicensePlateClick adds.
	 */
	private String licensePlate;
	private EditText etPlate;
	
	public BaseFragmentActivity(){
		super();
		this.isVisible = false;
	}
	
	@Override
	public boolean isVisible() {
		return isVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstCreated = true;
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// The plate field is looked up again on every resume because only some layouts contain
		// et_matricula; screens without it get no key listener.
		etPlate = (EditText) findViewById(R.id.et_matricula);
		if (etPlate != null){
			etPlate.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Only the key release starts a search, so one Enter press does not search
					// twice; returning false lets the field handle the key as well.
					if ((event.getAction()==KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
					{
						Log.d("ENTRA1","SIII");
						onLicensePlateClick(etPlate);
					}
					return false;
				}
			});
		}
		isFirstCreated = false;
		DialogHelper.dismissProgressDialog(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Marks the activity visible as soon as state is restored, before onResume runs.
		isVisible = true;
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		isFirstCreated = false;
		DialogHelper.dismissProgressDialog(this);
		
		// Closes the shared sliding menu if it is open, so it does not stay shown once this
		// activity leaves the foreground.
		if (AppManager.menu!=null && AppManager.menu.isMenuShowing()){
			AppManager.menu.toggle();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		isVisible = false;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCameraclick(View view) {
		DialogHelper.showTextDialog(this, getResources().getString(R.string.title_dialog_fragment_camera), getResources().getString(R.string.text_dialog_fragment_camera));
	}

	/**
	 * Stores the typed text with a leading "e" and starts a search only when the stored value,
	 * with dashes and spaces removed, is plain letters and digits. For "1234-BCD" the stored value
	 * is "e1234-BCD", the check sees "e1234BCD" and passes, and the search is sent with the dash
	 * still in place. "12.34" fails and shows the malformed-plate error, and empty text or a
	 * non-EditText view does nothing.
	 */
	@Override
	public void onLicensePlateClick(View view) {
		if (view!=null && view instanceof EditText &&!((EditText)view).getText().toString().equalsIgnoreCase("")) {
			DataManager.sharedManager().setLicensePlate("e"+ ((EditText)view).getText().toString());
			
			boolean isValid = DataManager.sharedManager().getLicensePlate().replace("-", "").replace(" ", "").matches("[A-Za-z0-9]+");
			
			if (isValid){
				NetUtil.searchVehicle(DataManager.sharedManager().getLicensePlate(), this);
	    		DialogHelper.showProgressDialog(this, getString(R.string.search_string), null, false);
			}else{
				DialogHelper.showErrorDialog(this, getString(R.string.error_plate_malformated));
			}
		}
	}
	
	@Override
	public void onMicroclick(View view) {
		// Setting up the RecognizerIntent which will be used
		// to send the user to a voice recognition activity.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

		// Recognition language from the default locale
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
		Locale.getDefault().toString());

		// The result is returned to onActivityResult with this request code.
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.number_plate_mic));
		// If no app on the device handles speech recognition, the launch throws and an info dialog
		// explains that voice input is unavailable.
		try {
			this.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			DialogHelper.showTextDialog(this, getResources().getString(R.string.title_dialog_info), getResources().getString(R.string.no_voice));
		}
	}

	@Override
	public void onHelpclick(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HelpActivity in the task
		// rather than stacking another copy on top; the same holds for the other screens started
		// with this flag below.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}

	@Override
	public void onHomeClick(View view) {
		Intent intent = new Intent(this, RBHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful voice results are handled here. Every result is then passed to the
		// superclass, which FragmentActivity uses to deliver results to its fragments.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Put the first recognized phrase into the plate field and search it
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			StringBuilder text = new StringBuilder();
			for(String textMatch : matches)
				text.append(textMatch);
			EditText autoCompleteTextViewNumberPlateNS = (EditText) findViewById(R.id.et_matricula);
			// The first phrase, which the recognizer ranks as most likely, is used with spaces and
			// line breaks removed, so a spoken "1234 BCD" becomes "1234BCD" before it reaches
			// onLicensePlateClick.
			autoCompleteTextViewNumberPlateNS.setText(matches.get(0).toString().replace(" ", "").replace("\n", ""));
			isFirstCreated = true;
			onLicensePlateClick(autoCompleteTextViewNumberPlateNS);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void searchFinishedWithVarious() {
		DialogHelper.dismissProgressDialog(this);
		Intent intent = new Intent(this, SearchResultListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}

	@Override
	public void searchFinishedWithOne() {
		// Opens the chat screen for the single vehicle found. If no chat vehicle is set yet, it
		// takes the user's own vehicle whose id equals the current vehicle key; when several ids
		// match, the last one wins.
		DialogHelper.dismissProgressDialog(this);
		
		Intent intent = new Intent(this, RBCommunicationActivity.class);
    	
    	if (DataManager.sharedManager().getChatVehicleDto()==null && DataManager.sharedManager().getMyVehicleList()!=null){
    	
    		for (VehicleDto dto:DataManager.sharedManager().getMyVehicleList()){
    			if (dto.GetId().toString().equals(DataManager.sharedManager().getCurrentVehicleKey())){
    				DataManager.sharedManager().setChatVehicleDto(dto);
    			}
    		}
    	}
		
		// The local chat is looked up by the ids of getVehicleDto and getChatVehicleDto. The value
		// "-1" for chat_key or timestamp marks that no stored chat or no stored message exists.
		Chat chat = VehwayData.getChatByUserVehicleKeyAndVehicleKey(
				AppManager.context, 
				DataManager.sharedManager().getVehicleDto().GetId().toString(),
				DataManager.sharedManager().getChatVehicleDto().GetId().toString());

		if (chat != null){
			
			intent.putExtra("chat_key", chat.get_chatKey());
			
			Messages messages = VehwayData.getLastMessageLogByChatKey(
					AppManager.context, 
					chat.get_chatKey());
			
			if (messages!=null){
				intent.putExtra("timestamp", messages.get_date());
    		}
    		else{
    			intent.putExtra("timestamp", "-1");
    		}
			
		}
		else{
			
			intent.putExtra("chat_key", "-1");
			intent.putExtra("timestamp", "-1");
			
		}
	
    	intent.putExtra("ReceiverRegCode", DataManager.sharedManager().getChatVehicleDto().GetRegCode());
    	
    	intent.putExtra("vehicle_id", DataManager.sharedManager().getVehicleDto().GetId());
    	
    	
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	startActivity(intent);
	}

	@Override
	public void searchFinishedWithNone(String plate) {
		// The pattern accepts, ignoring case, the letter E, four digits and two or three
		// consonants, which fits the "e" prefix that onLicensePlateClick adds. "e1234bcd" matches,
		// while "e1234abc" does not because it contains a vowel.
		String RegEx = "^(?i:E\\d{4}[b-df-hj-np-tv-z]{2,3})$";
		
		boolean check = plate.matches(RegEx);
		if(check)
		{
			VehicleDto lastVehicle = null;
			
			boolean vehicleFound = false;
			// A plate that belongs to one of the user's own vehicles ends with "Sin resultados".
			// Any other plate goes on to a registration date request, and the progress dialog
			// stays up until that reply arrives.
			for (VehicleDto dto:DataManager.sharedManager().getMyVehicleList()){
				if (dto.GetRegLicensePlate().equalsIgnoreCase(plate)){
					lastVehicle = dto;
					vehicleFound = true;
					break;
				}
			}
			
			if (!vehicleFound){
				this.licensePlate = plate;
				NetUtil.getRegistrationDate(plate, this);
		    	return;
			}
			
			if (vehicleFound && lastVehicle!=null){
				DialogHelper.dismissProgressDialog(this);
				DialogHelper.showTextDialog(this, "Info", "Sin resultados");
			}			
		} else {
			DialogHelper.dismissProgressDialog(this);
			DialogHelper.showTextDialog(this, "Info", "Sin resultados");
		}
	}

	@Override
	public void searchFinishedWithError(String message) {
		DialogHelper.dismissProgressDialog(this);
    	// A failed search clears the current vehicle and the vehicle list, so no screen keeps
    	// working on stale results.
    	DataManager.sharedManager().setVehicleDto(null);
    	DataManager.sharedManager().setVehicleList(null);
		DialogHelper.showErrorDialog(this, message);
	}

	@Override
	public void getNumberPlateRegistrationDateOk(String date) {
	
		DialogHelper.dismissProgressDialog(this);
		
		Intent intent = new Intent(this, RBCommunicationActivity.class);
		intent.putExtra("timestamp", "-1");
		
		// Drops the leading "e" added by onLicensePlateClick and upper-cases the rest, so
		// "e1234bcd" becomes "1234BCD".
		this.licensePlate = this.licensePlate.substring(1, this.licensePlate.length()).toUpperCase();
		
		intent.putExtra("licensePlate", this.licensePlate);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
		startActivity(intent);
	}

	@Override
	public void getNumberPlateRegistrationDateError(String message) {
		DialogHelper.dismissProgressDialog(this);

		DialogHelper.showTextDialog(this, "Info", "Sin resultados");
	}
	
	/**
	 * The 404, 401, 5xx, unknown and unresolved-host handlers are final, so every subclass reports
	 * them the same way; only onTimeout may be overridden. Each errorCode is a string resource id
	 * passed to getString.
	 */
	@Override
	public final void onFailure404(int errorCode) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(errorCode));
	}

	@Override
	public final void onFailure401(int errorCode) {
		// An unauthorized reply discards the stored token and returns to the login screen with the
		// error code as an extra. This activity is finished so that Back does not return to it.
		DataManager.sharedManager().set_token(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra("extra_onfailure", errorCode);
    	startActivity(intent);
    	finish();
	}

	@Override
	public final void onFailure50x(int errorCode) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(errorCode));
	}

	@Override
	public final void onFailureUnknown(Throwable error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(R.string.failure_50x));
	}
	
	@Override
	public final void onCantResolveHost(int errorCode) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(errorCode));
	}
	
	@Override
	public void onTimeout(int errorCode) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(errorCode));
	}
}
