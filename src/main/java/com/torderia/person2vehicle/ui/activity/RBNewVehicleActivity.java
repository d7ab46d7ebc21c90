/*
 * Runs the screen where a user registers a new vehicle by choosing a type from a list and typing a
 * number plate. When the plate field loses focus, or Done or Enter is pressed, the plate is
 * normalized and its registration date is requested through NetUtil. The result comes back to
 * getNumberPlateRegistrationDateOk, which parses the date and shows it. The register button runs
 * checkData, asks for confirmation and posts the vehicle. The creation callback then fetches the
 * vehicle's chat history, stores matching chats locally and leaves for the home or vehicle-list
 * screen. vehicleType, _registrationDate and _vehicleDto are the state shared across these steps.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.TypeVehicleAdapter;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.callback.NewVehicleCallback;
import com.torderia.person2vehicle.callback.NewVehicleDataCallback;
import com.torderia.person2vehicle.callback.NewVehicleFragment1Listener;
import com.torderia.person2vehicle.callback.NumberPlateRegistrationDateDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.constant.UserVehicleRelation;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.Database;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.Dialogs;
import com.torderia.person2vehicle.net.NetUtil;

import es.mediasmart.sdk.MSConversionTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Implements its own network and form callbacks, so NetUtil reports lookup, creation and
 * chat-history results straight back to this activity.
 */
public class RBNewVehicleActivity extends BaseFragmentActivity implements HistoricCallback, NewVehicleDataCallback, NewVehicleCallback, NumberPlateRegistrationDateDataCallback, NewVehicleFragment1Listener{

	private Button btnType, vehicleRegistration;
	private TextView  tvGoToStep1;
	private ListView typeList;
	private ArrayList<String> vehicleTypeArray;
	public static final String INTENT_EXTRA_HAS_VEHICLES = "has_vehicles";
	private NewVehicleCallback callback;
	private EditText _editTextNumberPlate;
	private TextView _editTextRegistrationDate;
	/**
	 * Parsed date from the last successful plate lookup; null until a lookup parses, and reset to
	 * null by every plate edit.
	 */
	private Date _registrationDate;
	private VehicleType vehicleType;
	/**
	 * Holds the dialog currently shown so its button handlers can cancel it; the confirm and error
	 * dialogs reuse this field.
	 */
	private Dialog d;
	private VehicleDto _vehicleDto = null;
	private VehicleXtraDto _vehicleXtraDto = null;
	private VehiclePrivateDataDto _vehiclePrivateDataDto = null;
	/**
	 * Number of vehicles the caller says the user already has; zero means first registration,
	 * which decides where the user goes after saving.
	 */
	private int hasVehicles=0;
	
	private static final String LOG_TAG = RBNewVehicleActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		af_NotificationsManager.start(this);
		setContentView(R.layout.new_vehicle_activity);
		// Points at this activity; later code casts it to Activity for progress dialogs and calls
		// setTypeSelected through it.
		callback = this;
		btnType=(Button) findViewById(R.id.s_type);
		tvGoToStep1=(TextView) findViewById(R.id.go_to_step_1);
		_editTextNumberPlate = (EditText) findViewById(R.id.newVehicleEditTextNumberPlate);
		_editTextRegistrationDate = (TextView) findViewById(R.id.newVehicleEditTextVehicleRegistratioDate);
		typeList = (ListView) findViewById(R.id.list);
		vehicleRegistration = (Button) findViewById(R.id.b_register_vehicle);
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto Light.TTF");
		vehicleRegistration.setTypeface(tf);
		_editTextNumberPlate.setTypeface(tf);
		_editTextRegistrationDate.setTypeface(tf);
		if(getIntent().getExtras() != null){
			// A positive count hides the link back to the account step, since a user with vehicles
			// has nothing to restart.
			hasVehicles = getIntent().getIntExtra(INTENT_EXTRA_HAS_VEHICLES, 0);
			if(hasVehicles > 0){
				tvGoToStep1.setVisibility(View.GONE);
			}
		}
		bindAdapter();
	}
	
	
	public void bindAdapter(){
		// Positions in this resource array are what the item-click handler maps to VehicleType
		// values, so reordering the array changes the mapping.
		vehicleTypeArray = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.vehicle_type)));	
		TypeVehicleAdapter adapter= new TypeVehicleAdapter(this, R.drawable.spinner_dropdown, vehicleTypeArray);
		typeList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached in onResume rather than onCreate, so they are set again each time
		// the screen returns to the foreground.
		this.setListeners();
	}

	public void setListeners(){
		_editTextNumberPlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus with a non-empty plate starts a registration-date lookup, so moving
				// to another field is enough to trigger it.
				if (!hasFocus) {
					if (_editTextNumberPlate != null && !_editTextNumberPlate.getText().toString().equals("")){
						getRegistrationDate(_editTextNumberPlate.getText().toString());
					}
				}
			}
		});

		_editTextNumberPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(LOG_TAG, String.format("onEditorAction(%d, %s)", actionId, event));
				// Done on the soft keyboard triggers the same lookup; returning false lets the
				// default editor action still run.
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					if (_editTextNumberPlate != null && !TextUtils.isEmpty(_editTextNumberPlate.getText().toString())){
						getRegistrationDate(_editTextNumberPlate.getText().toString());
					}
				}
				return false;
			}
		});
		_editTextNumberPlate.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				// Only key-up of Enter is handled, so one press fires one lookup rather than two.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
					if (_editTextNumberPlate != null && !TextUtils.isEmpty(_editTextNumberPlate.getText().toString())){
						getRegistrationDate(_editTextNumberPlate.getText().toString());
					}
				}
				return false;
			}
		});
		_editTextNumberPlate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
				// Any edit invalidates the date fetched for the previous plate, so checkData
				// cannot pass with a date belonging to different text.
				_editTextRegistrationDate.setText("");
				_registrationDate = null;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		btnType.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The type button only toggles the list; choosing an item hides it again through
				// setTypeSelected.
				typeList.setVisibility((typeList.getVisibility()==View.GONE)?View.VISIBLE:View.GONE);
			}
		});

		typeList.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				// The event was already passed to the list itself, so it is consumed here.
				return true;
			}
		});

		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions 1 to 4 map to types; position 0 or any other leaves vehicleType
				// unchanged, so a previous choice survives and with none nothing is selected.
				switch(pos){
				case 1:
					vehicleType=VehicleType.COCHE;
					break;
				case 2:
					vehicleType=VehicleType.INDUSTRIAL;
					break;
				case 3:
					vehicleType=VehicleType.MOTO;
					break;
				case 4:	
					vehicleType=VehicleType.OTROS;
					break;
				}
				if (vehicleType!=null)
					callback.setTypeSelected(vehicleType);
			}
		});

		vehicleRegistration.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Validation runs first; checkData shows its own error dialog or starts a lookup
				// when it returns false, so nothing else happens here.
				Boolean registrationOk = false;
				NewVehicleFragment1Listener listener = RBNewVehicleActivity.this;
				if (listener != null)
					 registrationOk =listener.checkData();		
				if (registrationOk) {
					d = Dialogs.newConfirmDialog(RBNewVehicleActivity.this, 
							getString(R.string.warning),
							getString(R.string.vehicle_info_text),
							getString(R.string.cancel), 
							getString(R.string.accept), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							d.cancel();
						}
					}, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NewVehicleFragment1Listener listener = RBNewVehicleActivity.this;
							if(listener != null)
								_vehicleDto = listener.getVehicleDto();
							// The extra and private data objects are built only once per activity
							// instance. A later accept reuses the private data with the
							// OWNER relation from that first build and the current registration date.
							if(_vehicleXtraDto == null){
								_vehicleXtraDto = new VehicleXtraDto();
							}
							if(_vehiclePrivateDataDto == null){
								_vehiclePrivateDataDto = new VehiclePrivateDataDto();
								_vehiclePrivateDataDto.set_UserVehicleRelation(UserVehicleRelation.OWNER);
							}
							_vehiclePrivateDataDto.SetRegDate(_registrationDate);
							d.cancel();									
							// This progress dialog stays up through the post and the chat-history
							// fetch; it is dismissed in newVehicleError or
							// onChatHistoricByVehicle.
							DialogHelper.showProgressDialog(RBNewVehicleActivity.this, getString(R.string.saving), null, false);
							NetUtil.postNewVehicle(_vehicleDto, _vehicleXtraDto, _vehiclePrivateDataDto, RBNewVehicleActivity.this);
						}
					}, false);
					d.show();
				}
			}
		});
		
		tvGoToStep1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RBNewVehicleActivity.this, RBNewAccountActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
	}
	
	/**
	 * Normalizes the plate before lookup: trims it, strips all spaces and upper-cases it, so "
	 * 1234 abc " becomes "1234ABC". Anything not purely letters and digits shows an error and
	 * sends no request.
	 */
	private void getRegistrationDate(String numberPlate){
		String numberPlateWithNoSpaces=numberPlate.trim().replace(" ", "");
		numberPlateWithNoSpaces=numberPlateWithNoSpaces.toUpperCase(Locale.ENGLISH);
		if(!numberPlateWithNoSpaces.matches("[A-Za-z0-9]+")){
			DialogHelper.showErrorDialog(this, getString(R.string.error_plate_malformated));
		}else{
			DialogHelper.showProgressDialog((Activity)callback, ((Activity)callback).getResources().getString(R.string.loading), 
					((Activity)callback).getResources().getString(R.string.text_dialog_fragment_get_plate_date));
			// The plain plate gets an "E" prefix before it is sent, so "1234ABC" is looked up as
			// "E1234ABC"; the reply arrives in getNumberPlateRegistrationDateOk or
			// getNumberPlateRegistrationDateError.
			if(numberPlateWithNoSpaces.matches("^[Ee]")){
				NetUtil.getRegistrationDate(numberPlateWithNoSpaces, this);
			}else{
				NetUtil.getRegistrationDate("E"+numberPlateWithNoSpaces, this);
			}
		}	
	}

	@Override
	public void setTypeSelected(VehicleType type) {
		// Shows the enum constant's name on the button, which also makes checkData see text other
		// than the placeholder string.
		btnType.setText(type.name());
		typeList.setVisibility(View.GONE);
	}

	@Override
	public void newVehicleOk(Long id) {
		// The server id is stored on the same DTO that was posted; the chat-history handler and
		// later screens read it from there.
		_vehicleDto.SetId(id);
		Log.d(LOG_TAG, String.format("newVehicleOK(%d)", id));
		MSConversionTracker.reportConversion(getApplicationContext(), "YOUR_MEDIASMART_APP_ID", 2);
		// The progress dialog is left open; onChatHistoricByVehicle dismisses it when the history
		// arrives.
		NetUtil.getChatHistoricByVehicle(RBNewVehicleActivity.this, id);	
	}

	@Override
	public void newVehicleError(String error) {
		// Closes the saving progress before offering the error dialog, whose second button starts
		// an email about the plate.
		DialogHelper.dismissProgressDialog((Activity)callback);
		d = Dialogs.newConfirmDialog(this, 
				getString(R.string.regcode_duplicated), 
				getString(R.string.regcode_duplicated_desc),				
				getString(R.string.accept), 
				getString(R.string.reclamar), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				d.cancel();
			}
		}, 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Builds a send intent with the plate in subject and body and lets the user choose
				// the app through a chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject_vehicle) + " "+ _vehicleDto.GetRegCode());
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.body_vehicle_first_part)+ " " + _vehicleDto.GetRegCode() + getString(R.string.body_vehicle_second_part));
				startActivity(Intent.createChooser(intent, getString(R.string.subject_vehicle)));
				d.cancel();
			}
		}, 
				false);	
		d.show();
		vehicleRegistration.setEnabled(true);
	}

	@Override
	public void newVehicleWithAvatarOk(String url) {
		

	}

	@Override
	public void newVehicleWithAvatarError(String error) {
		
		
	}

	@Override
	public boolean checkData() {
		boolean registrationOk = false;
		if (vehicleType != null && btnType != null && (btnType==null || !btnType.getText().equals(getString(R.string.vehicle_kind)))) {
			if (_editTextNumberPlate!=null && !TextUtils.isEmpty(_editTextNumberPlate.getText().toString())) {
					if (_editTextRegistrationDate != null && !TextUtils.isEmpty(_editTextRegistrationDate.getText().toString())) {
						// Date text can be present while the parsed date is null, for example when
						// the field shows text but the stored date was cleared; that is reported
						// as plate not found.
						if(_registrationDate==null){
							DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_vehicle_number_plate_not_found));
						}
						else if (_editTextNumberPlate != null)
							registrationOk = true;
					}else{
						getRegistrationDate(_editTextNumberPlate.getText().toString());
					}
			}else {
				DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_vehicle_number_plate));
			}
		}else if (this!= null) {
			DialogHelper.showTextDialog(this, getString(R.string.error), getString(R.string.error_vehicle_type));
		} 			
		return registrationOk;
	}


	@Override
	public void getNumberPlateRegistrationDateOk(String registrationDate) {
		DialogHelper.dismissProgressDialog((Activity)callback);
		try {
			// The reply must match this English month-name pattern; on a parse failure
			// _registrationDate keeps its prior value and the field is only updated if that value
			// is non-null.
			_registrationDate=new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).parse(registrationDate);
		} catch (ParseException e) {
			Log.e("REGISTRATION DATE FORMAT", registrationDate);
			e.printStackTrace();
		}
		// Shown as day/month/year, which is also what checkData treats as present date text.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
		if (_registrationDate != null) {
			_editTextRegistrationDate.setText(sdf.format(_registrationDate));
		}
	}

	@Override
	public VehicleDto getVehicleDto() {
		// Reuses the same DTO on later calls, so the id set by newVehicleOk stays on the object
		// that is refilled here.
		if(_vehicleDto == null){
			_vehicleDto = new VehicleDto();
		}
		_vehicleDto.SetType(vehicleType);
		_vehicleDto.SetRegCode(_editTextNumberPlate.getText().toString().toUpperCase());
		// Country code is always "E", matching the prefix added to plates sent for lookup.
		_vehicleDto.SetCountryCode("E");
		_vehicleDto.SetRegLicensePlate();
		return _vehicleDto;
	}

	@Override
	public void getNumberPlateRegistrationDateError(String error) {
		DialogHelper.dismissProgressDialog((Activity)callback);
		DialogHelper.showErrorDialog(this, Html.fromHtml(error).toString());
	}

	@Override
	public VehiclePrivateDataDto getVehiclePrivateDataDto() {
		return null;
	}

	@Override
	public void onHistoricOK(ArrayList<Messagelog> messages) {
		
		
	}

	@Override
	public void onChatHistoricOK(ArrayList<ChatHistoric> chats) {
	
		
	}

	@Override
	public void onChatHistoricByVehicle(ArrayList<ChatHistoric> chats) {
		// Ends the progress dialog opened when saving began; the vehicle is already created, so
		// success is reported before the history is processed.
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, getString(R.string.saving_ok), Toast.LENGTH_LONG).show();
		if(chats != null && chats.size()>0){
			boolean guardado = false;
			for(ChatHistoric c : chats){
				// Only chats whose last message has no receiver vehicle key, or the key -1, are
				// copied into the local database.
				if(c.get_LastMessageDto() != null && (c.get_LastMessageDto().getReceiverVehicleKey() == null || c.get_LastMessageDto().getReceiverVehicleKey() == -1) ){
					Chat chat=new Chat();
					chat.set_leido(0);
					chat.set_userRegCode(_vehicleDto.GetRegCode());
					chat.set_chatKey(c.get_ChatId().toString());
					chat.set_alias(((c.get_UserDto() != null && c.get_UserDto().get_Alias() != null) ? 
							c.get_UserDto().get_Alias() : ""));
					chat.set_avatar(c.get_VehicleDto().GetAvatarUrl());
					chat.set_receiverVehicleKey(c.get_VehicleDto().GetId().toString());
					chat.set_userVehicleKey(_vehicleDto.GetId().toString());
					chat.set_userId(((c.get_UserDto() != null && c.get_UserDto().get_UserId() != null) ? c.get_UserDto().get_UserId()
							.toString() : ""));
					// Chats without a timestamp are stored with date "0".
					chat.set_date((c.get_Timestamp() != null ? c.get_Timestamp().toString() : "0"));
					if(c.get_LastMessageDto() != null){
						// The stored preview is a sticker label if an emoticon code is set, else
						// an image label if an image URL is set, else the message text.
						if(c.get_LastMessageDto().getEmoCode() != null 
							&& !c.get_LastMessageDto().getEmoCode().isEmpty()){
							chat.set_message(AppManager.context.getString(R.string.notif_sticker));
						}else if(c.get_LastMessageDto().get_ImgUrl() != null 
							&& !c.get_LastMessageDto().get_ImgUrl().isEmpty()){
							chat.set_message(AppManager.context.getString(R.string.notif_image));
						}else{
							chat.set_message(c.get_LastMessageDto().getMessage().getValue());
						}
						chat.set_messageLogId(c.get_LastMessageDto().getMessageLogId().toString());
					} 
					chat.set_regCode(c.get_VehicleDto().GetRegCode());
					Database.saveData(VehwayData.getDbWritable(AppManager.context),chat);
					guardado = true;
				}
			}
			// When any chat was stored, navigation waits until the user dismisses the notice; the
			// current vehicle key and plate are set in DataManager at that point.
			if(guardado){
				Dialog alertDialog = Dialogs.newAlertDialog(this, null, getString(R.string.text_dialog_chats_historic), getString(R.string.accept));
				alertDialog.show();
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent i = new Intent(RBNewVehicleActivity.this, RBMyVehiclesActivity.class);
						i.putExtra("vehicle_id", RBNewVehicleActivity.this._vehicleDto.GetId());
						DataManager.sharedManager().setCurrentVehicleKey(String.valueOf(RBNewVehicleActivity.this._vehicleDto.GetId()));
						DataManager.sharedManager().setCurrentRegCode(RBNewVehicleActivity.this._vehicleDto.GetRegCode());
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
			}else{
				// A first vehicle sends the user to the home screen; otherwise to the vehicle list
				// with this vehicle's id, clearing activities above it.
				if(hasVehicles == 0){
					DataManager.sharedManager().setCurrentVehicleKey(String.valueOf(_vehicleDto.GetId()));
					DataManager.sharedManager().setCurrentRegCode(_vehicleDto.GetRegCode());
					DialogHelper.dismissProgressDialog(this);
					Intent i = new Intent(RBNewVehicleActivity.this, RBHomeActivity.class);
					startActivity(i);
					finish();
				}else{
					Intent i = new Intent(RBNewVehicleActivity.this, RBMyVehiclesActivity.class);
					i.putExtra("vehicle_id", this._vehicleDto.GetId());
					DataManager.sharedManager().setCurrentVehicleKey(String.valueOf(this._vehicleDto.GetId()));
					DataManager.sharedManager().setCurrentRegCode(this._vehicleDto.GetRegCode());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		}else{
			// No history returned takes the same first-vehicle or vehicle-list choice as when no
			// chat qualified for storage.
			if(hasVehicles == 0){
				DataManager.sharedManager().setCurrentVehicleKey(String.valueOf(_vehicleDto.GetId()));
				DataManager.sharedManager().setCurrentRegCode(_vehicleDto.GetRegCode());
				DialogHelper.dismissProgressDialog(this);
				Intent i = new Intent(RBNewVehicleActivity.this, RBHomeActivity.class);
				startActivity(i);
				finish();
			}else{
				Intent i = new Intent(RBNewVehicleActivity.this, RBMyVehiclesActivity.class);
				i.putExtra("vehicle_id", this._vehicleDto.GetId());
				DataManager.sharedManager().setCurrentVehicleKey(String.valueOf(this._vehicleDto.GetId()));
				DataManager.sharedManager().setCurrentRegCode(this._vehicleDto.GetRegCode());
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
		
	}
	
	
}
