/*
 * Shows the user's vehicles as swipeable pages with a form below for the current page, which can
 * be switched into edit mode and saved. On resume it empties three parallel lists and requests the
 * vehicle list. Each vehicle's details are then requested one by one, and responses are counted
 * until all have answered; only then are the pager and form built. Index i in vehicleList,
 * vehicleXtraList and vehiclePrivateList always refers to the same vehicle. The maker, model and
 * version spinners cascade: makers depend on the vehicle type, models on the chosen maker,
 * versions on the chosen model, and each reply is checked against the current selection before
 * use. Saving copies the form into the current page's DTOs and posts them, first requesting an
 * upload URL when an avatar is pending; a successful save or delete restarts the activity.
 */
package com.torderia.person2vehicle.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.facebook.AppEventsLogger;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.MakeAdapter;
import com.torderia.person2vehicle.adapter.ModelAdapter;
import com.torderia.person2vehicle.adapter.VersionAdapter;
import com.torderia.person2vehicle.callback.DeleteVehicleDataCallback;
import com.torderia.person2vehicle.callback.MakersDataCallback;
import com.torderia.person2vehicle.callback.ModelsDataCallback;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.callback.NewVehicleCallback;
import com.torderia.person2vehicle.callback.NewVehicleDataCallback;
import com.torderia.person2vehicle.callback.SetDefaultVehicleDataCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.callback.VersionsDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.fleetdata.MakeDto;
import com.torderia.person2vehicle.data.model.fleetdata.ModelDto;
import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.fragment.HomeVehicleFragment;

import es.mediasmart.sdk.MSConversionTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every NetUtil request in this class passes this activity as its callback, so results come back
 * through the interface methods below and change the fields of this same instance.
 */
public class RBMyVehiclesActivity extends BaseFragmentActivity implements
		MyVehiclesDataCallback, DeleteVehicleDataCallback,
		SetDefaultVehicleDataCallback, VehicleDataCallback,
		NewVehicleDataCallback, 

		NewVehicleCallback,
		MakersDataCallback, ModelsDataCallback,
		VersionsDataCallback, View.OnClickListener {

	private static final String LOG_TAG = RBMyVehiclesActivity.class.getSimpleName();

	private Button bAddVehicle;
	private EditText _editTextCoche;
	private EditText _editTextMatricula;

	private TextView matriculaTitle;
	private TextView modeloTitle;
	private Spinner _makerSpinner;
	private Spinner _modelSpinner;

	private Spinner _versionSpinner;
	private EditText _textViewMileage;
	private Button _delete;
	private TextView _txtEdit;
	private EditText _editTextName;
	private EditText _editTextSurname;
	private EditText _editTextPhone;
	private EditText _editTextEmail;
	private EditText _editTextMoreData;
	private EditText _editTextCompanyPhone;
	private EditText _editTextCompanyContactPerson;
	private EditText _editTextCompanyEmail;
	private EditText _editTextMilage;
	private EditText _editTextPostalCode;
	private EditText _editTextCompanyRegistrationDate;
	private EditText _editTextInsuranceRegistrationDate;
	private Spinner _spinnerInsuranceType;
	private Spinner _editTextInsuranceName;

	private LinearLayout btnEdit;
	private ImageButton ibChooseDate;

	private ScrollView scroll;
	private TextView labelAdd;

	private LinearLayout logoNavBar;

	/**
	 * When this is non-null at save time, sendVehicle first requests an upload URL.
	 * newVehicleWithAvatarOk then turns it into a file path and sets it back to null.
	 */
	public Uri _vehicleAvatar = null;

	/**
	 * resetData sets this to 0.
	 */
	int position = -1;
	/**
	 * Parallel lists filled by vehicleOk: the same index in all three refers to one vehicle, and
	 * it matches the pager page index because populatePager makes one fragment per vehicle, in
	 * list order.
	 */
	private ArrayList<VehicleDto> vehicleList;
	private ArrayList<VehicleXtraDto> vehicleXtraList;
	private ArrayList<VehiclePrivateDataDto> vehiclePrivateList;

	// pager bullets
	private LinearLayout wrapperNodesPager;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;

	VehicleDto vehicleDtoToSetAsDefault;
	VehicleDto vehicleDtoToDelete;

	private VehicleType vehicleType;

	/**
	 * Set on a dependent spinner to clear it when its parent list fails or comes back empty.
	 */
	private ArrayAdapter<String> emptyAdapter;

	/**
	 * Spinner backing lists. Each refresh method appends a "choose one" placeholder with id "-1"
	 * at the end, so the last index is never a real entry. With 12 makers, indexes 0–11 are makers
	 * and 12 is the placeholder.
	 */
	private ArrayList<MakeDto> lMakeDto;
	private ArrayList<ModelDto> lModelDto;
	private ArrayList<VersionDto> lVersionDto;

	/**
	 * Make, model and version of the vehicle on screen, built by setVehicleXtraDto. They are found
	 * in the freshly loaded lists with indexOf, which uses the DTOs' equals, so that spinner can
	 * preselect them.
	 */
	private MakeDto editMakerSelected = null;
	private ModelDto editModelSelected = null;
	private VersionDto editVersionSelected = null;

	// selected maker
	private String makerIdSelected = null;
	// selected model
	private String modelSelected = null;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	final int Date_Dialog_ID = 0;
	/**
	 * Insurance end date, set from the loaded vehicle in populateData or from the date picker.
	 */
	private Date _insuranceEndDate;

	/**
	 * Snapshot of the DTOs taken by sendVehicle, so that the avatar upload callback can post the
	 * same objects later.
	 */
	private VehicleDto _vehicleDto;
	private VehicleXtraDto _vehicleXtraDto;
	private VehiclePrivateDataDto _vehiclePrivateDataDto;

	/**
	 * Index of the page that was last selected; onPageSelected sets it, and btnBack uses it.
	 */
	private Integer inxHomeNodeActive = 0;
	/**
	 * Bullet views, one slot per page. The slots are filled only when there are two or more pages.
	 */
	private View[] arrHomeNodeCircle;

	/**
	 * When true, the form fields are enabled, the add button saves instead of opening the
	 * new-vehicle screen, and onResume does not reload data unless isFromParabrisas is also true.
	 */
	public Boolean isEditing = false;
	/**
	 * Comes from the "fromParabrisas" intent extra. When true, enableViews treats the screen as
	 * being in edit mode, whatever the isEditing value.
	 */
	private Boolean isFromParabrisas = false;

	/**
	 * Number of detail responses still expected. vehicleOk and vehicleError compare it with
	 * vehicleList.size() to know when every vehicle request has answered.
	 */
	private int vehiclesCount = 0;
	/**
	 * Id from the "vehicle_id" extra, -1 when absent. vehicleOk puts the vehicle with this id
	 * first, so it becomes page 0.
	 */
	private Long vehicleIdSelected = -1L;

	/**
	 * Wires views and listeners only; data loading starts in onResume, which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		af_NotificationsManager.start(this);
		setContentView(R.layout.new_my_vehicles_activity);
		
		// Records a visit to this screen with the analytics helper.
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.my_vehicles();

		// viene por parabrisas la id del vehiculo seleccionado
		Bundle bundle = getIntent().getExtras();
		// Both extras keep their defaults when the activity is started without extras.
		if (bundle != null) {
			vehicleIdSelected = bundle.getLong("vehicle_id", -1L);
			isFromParabrisas = bundle.getBoolean("fromParabrisas", false);
		}

		// Today's date becomes the initial date of the picker built in onCreateDialog. The cYear,
		// cMonth and cDay fields are declared further down in the class.
		final Calendar c = Calendar.getInstance();
		cYear = c.get(Calendar.YEAR);
		cMonth = c.get(Calendar.MONTH);
		cDay = c.get(Calendar.DAY_OF_MONTH);

		vehicleDtoToDelete = null;

		emptyAdapter = new ArrayAdapter<String>(this, android.R.id.text1);

		// control pager bullets
		wrapperNodesPager = (LinearLayout) findViewById(R.id.panelVehicleNodesPager);

		bAddVehicle = (Button) findViewById(R.id.my_vehicles_list_fragment_add_button);

		pager = (ViewPager) findViewById(R.id.pager);

		modeloTitle = (TextView) findViewById(R.id.marcaModelo);
		matriculaTitle = (TextView) findViewById(R.id.matriculaCoche);
		btnEdit = (LinearLayout) findViewById(R.id.btn_edit);
		scroll = (ScrollView) findViewById(R.id.scroll_vehicle);
		labelAdd = (TextView) findViewById(R.id.label_add);

		_editTextCoche = (EditText) findViewById(R.id.coche);

		_editTextMatricula = (EditText) findViewById(R.id.matricula);
		_makerSpinner = (Spinner) findViewById(R.id.marca);
		_modelSpinner = (Spinner) findViewById(R.id.modelo);
		_versionSpinner = (Spinner) findViewById(R.id.version);
		_textViewMileage = (EditText) findViewById(R.id.mileage);

		_delete = (Button) findViewById(R.id.delete);
		_txtEdit = (TextView) findViewById(R.id.txt_edit);

		_editTextName = (EditText) findViewById(R.id.newVehicleEditTextName);
		_editTextSurname = (EditText) findViewById(R.id.newVehicleEditTextSurname);
		_editTextPhone = (EditText) findViewById(R.id.newVehicleEditTextPhone);
		_editTextEmail = (EditText) findViewById(R.id.newVehicleEditTextEmail);
		_editTextMoreData = (EditText) findViewById(R.id.newVehicleEditTextMoreData);
		_editTextCompanyPhone = (EditText) findViewById(R.id.newVehicleEditTextCompanyPhone);
		_editTextCompanyContactPerson = (EditText) findViewById(R.id.newVehicleEditTextCompanyContactPerson);
		_editTextCompanyEmail = (EditText) findViewById(R.id.newVehicleEditTextCompanyEmail);
		_editTextMilage = (EditText) findViewById(R.id.newVehicleEditTextMilage);
		_editTextPostalCode = (EditText) findViewById(R.id.newVehicleEditTextPostalCode);
		_editTextCompanyRegistrationDate = (EditText) findViewById(R.id.newVehicleEditTextRegistrationDate);
		_spinnerInsuranceType = (Spinner) findViewById(R.id.newVehicleSpinnerInsuranceType);
		_editTextInsuranceName = (Spinner) findViewById(R.id.newVehicleEditTextInsuranceName);
		_editTextInsuranceRegistrationDate = (EditText) findViewById(R.id.newVehicleEditTextInsuranceRegistratioDate);
		
		logoNavBar = (LinearLayout) findViewById(R.id.logoNavBar);
		// Clicks on the logo go to onClick, which toggles the side menu.
		logoNavBar.setOnClickListener(this);
		
		// bullets
		wrapperNodesPager = (LinearLayout) findViewById(R.id.panelVehicleNodesPager);

		// set text style
		_editTextCoche.setTypeface(AppManager.regular);
		_editTextMatricula.setTypeface(AppManager.regular);
		_textViewMileage.setTypeface(AppManager.regular);
		_txtEdit.setTypeface(AppManager.regular);
		_editTextName.setTypeface(AppManager.regular);
		_editTextSurname.setTypeface(AppManager.regular);
		_editTextPhone.setTypeface(AppManager.regular);
		_editTextEmail.setTypeface(AppManager.regular);
		_editTextMoreData.setTypeface(AppManager.regular);
		_editTextCompanyPhone.setTypeface(AppManager.regular);
		_editTextCompanyContactPerson.setTypeface(AppManager.regular);
		_editTextCompanyEmail.setTypeface(AppManager.regular);
		_editTextMilage.setTypeface(AppManager.regular);
		_editTextPostalCode.setTypeface(AppManager.regular);
		_editTextCompanyRegistrationDate.setTypeface(AppManager.regular);
		_editTextInsuranceRegistrationDate.setTypeface(AppManager.regular);
		modeloTitle.setTypeface(AppManager.light);
		matriculaTitle.setTypeface(AppManager.regular);

		// The date text is filled only through the picker dialog. enableViews disables this field
		// again after every mode change.
		_editTextInsuranceRegistrationDate.setEnabled(false);

		// tipo de póliza
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.drawable.spinner_dropdown,
				getResources().getStringArray(R.array.insurance_type));
		// Entry 0 of this list means no insurance type; sendVehicle stores null for it.
		_spinnerInsuranceType.setAdapter(adapter);
		_spinnerInsuranceType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// With no insurance type chosen, the date picker button is off. Choosing a
						// real type turns the button on but leaves the date text itself disabled.
						if (position == 0 || position == -1) {
							_editTextInsuranceRegistrationDate.setEnabled(false);
							ibChooseDate.setEnabled(false);
						} else {
							ibChooseDate.setEnabled(true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		ArrayAdapter<String> adapterCompany = new ArrayAdapter<String>(this,
				R.drawable.spinner_dropdown,
				getResources().getStringArray(R.array.insurance_company));
		// Insurance company list. As with the type spinner, index 0 is saved as null.
		_editTextInsuranceName.setAdapter(adapterCompany);
		_editTextInsuranceName
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// para crear el dialogo de cambiar fecha
		@SuppressWarnings("deprecation")
		View.OnClickListener onClickDateButton = new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The deprecated managed-dialog API calls onCreateDialog the first time this id is
				// shown, then reuses that dialog.
				showDialog(Date_Dialog_ID);
			}
		};

		ibChooseDate = (ImageButton) findViewById(R.id.newVehicleInsuranceEndDate);
		ibChooseDate.setOnClickListener(onClickDateButton);
		// Stays off until an insurance type is chosen or enableViews turns it on for edit mode.
		ibChooseDate.setEnabled(false);
		_editTextInsuranceRegistrationDate.setOnClickListener(onClickDateButton);

		// nuevo coche dialog
		bAddVehicle
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mirar si estoy editando o es nuevo
						if (! isEditing && !isFromParabrisas) {
							Intent i = new Intent(RBMyVehiclesActivity.this,
									RBNewVehicleActivity.class);
							i.putExtra("has_vehicles", vehicleList != null ? vehicleList
									.size() : 0);
							startActivityForResult(i, 1);

						} else {
							// guardar coche
							sendVehicle();
						}
					}
				});
		// Kept off until myVehiclesDataLoaded has received the list, so the vehicle count passed
		// above is known.
		bAddVehicle.setEnabled(false);
		bAddVehicle.setClickable(false);

		btnEdit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the mode. enableViews restyles the form and the add button to match;
				// leaving edit mode this way does not save or reload anything.
				if (!isEditing) {
					isEditing = true;
					enableViews(isEditing);
				} else {
					isEditing = false;
					enableViews(isEditing);
				}
			}
		});

		_delete.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {

				// A vehicle can be deleted only while at least two exist; with one vehicle an
				// error dialog is shown instead.
				if (vehicleList.size() > 1) {

					// dialog para confirm

					LayoutInflater layoutInflater = LayoutInflater
							.from(RBMyVehiclesActivity.this);
					final View dialogview = layoutInflater.inflate(
							R.layout.dialog_layout, null);

					// set parameter
					TextView tv_message = (TextView) dialogview
							.findViewById(R.id.dialog_text);
					TextView tv_title = (TextView) dialogview
							.findViewById(R.id.dialog_title);
					Button confirm = (Button) dialogview
							.findViewById(R.id.dialog_confirm_button);
					Button cancel = (Button) dialogview
							.findViewById(R.id.dialog_cancel_button);
					LinearLayout layout = (LinearLayout) dialogview
							.findViewById(R.id.dialog_layout_buttons);
					layout.setVisibility(View.VISIBLE);

					tv_title.setText("Vehway");
					tv_message
							.setText(getString(R.string.text_dialog_fragment_delete_vehicle));

					// invoke dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							RBMyVehiclesActivity.this);
					// Not cancelable, so only the confirm or cancel button closes the dialog.
					alertDialogBuilder.setCancelable(false);
					final AlertDialog alert = alertDialogBuilder.create();
					alert.setView(dialogview, 0, 0, 0, 0);
					alert.show();

					// set listener
					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current pager index is used directly as the list index, because
							// pages and list entries share their order. The result comes back
							// through deleteVehicleOk or deleteVehicleError.
							VehicleDto vehicle = vehicleList.get(pager
									.getCurrentItem());
							NetUtil.putDeactivateVehicle(vehicle.GetId(),
									RBMyVehiclesActivity.this);
							alert.cancel();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.cancel();
						}

					});

				} else {
					// un coche como mínimo
					DialogHelper
							.showErrorDialog(RBMyVehiclesActivity.this,
									getString(R.string.one_vehicle_at_least));
				}
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {

				// Swiping to another page leaves edit mode without saving; populateData below then
				// overwrites the form with that page's data.
				if (isEditing) {
					isEditing = false;
					enableViews(isEditing);
				}

				// Highlights the bullet of the new page and dims all the others.
				inxHomeNodeActive = position;
				if (arrHomeNodeCircle != null) {
					for (int i = 0; i < arrHomeNodeCircle.length; i++) {
						arrHomeNodeCircle[i]
								.setBackgroundResource(i == inxHomeNodeActive ? R.drawable.perfil_nodes_page_bg_active
										: R.drawable.perfil_nodes_page_bg);
					}
				}

				// Refills the form from the parallel lists at the new index.
				if (vehicleList != null && vehicleList.size() > 0) {
					populateData(position);
				}
			}
		});

		_makerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Acts only when a row view exists and is enabled. It disables the model
						// and version spinners while the models for the new maker are loading.
						if (view != null && view.isEnabled()) {
							_modelSpinner.setEnabled(false);
							_versionSpinner.setEnabled(false);
							makerIdSelected = ((MakeDto) _makerSpinner
									.getAdapter().getItem(position))
									.GetMakeId();
							// getModelsSpinner requests models for a real maker. For the trailing
							// placeholder it moves the maker selection back to index 0.
							if (position >= 0) {
								getModelsSpinner();
							} else {
								_modelSpinner.setSelection(0);
							}
							// para que recoja scroll
							if (scroll != null) {
								// Resets the form's scroll to the top after each selection.
								scroll.scrollTo(0, 0);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		_modelSpinner.setEnabled(false);
		_modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && view.isEnabled()) {
					_versionSpinner.setEnabled(false);
					modelSelected = ((ModelDto) _modelSpinner.getAdapter()
							.getItem(position)).GetModel();
					// The last index is the placeholder. Picking it selects the version
					// placeholder, lVersionDto.size() - 1: with 4 versions plus the placeholder
					// that is index 4. Any other index loads that model's versions.
					if (position >= 0
							&& position < (lModelDto.size() - 1)) {
						getVersionsSpinner();
					} else {
						_versionSpinner.setSelection((lVersionDto != null) ? lVersionDto.size() - 1 : 0);
					}
					// para que recoja scroll
					if (scroll != null) {
						scroll.scrollTo(0, 0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		_versionSpinner.setEnabled(false);
		_versionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (view != null && view.isEnabled()) {
							if (position >= 0) {
								VersionDto v = (VersionDto) _versionSpinner
										.getAdapter().getItem(position);
								// The version's cc can arrive as the literal text "null", which is
								// skipped. Otherwise cc, fuel type and price are copied into the
								// current page's extra DTO. Integer.parseInt and Float.parseFloat
								// throw on text that is not numeric.
								if (v.getCc() != null
										&& (!v.getCc().equals("null"))) {
									_vehicleXtraDto.SetCc(Integer.parseInt(v
											.getCc()));
									_vehicleXtraDto
											.SetFuelType(v.getFuelType());
									_vehicleXtraDto.SetPrice(v.getPrice() != null ? Float
											.parseFloat(v.getPrice()) : null);

									Resources res = getResources();
									String cc = v.getCc();
									if (cc != null) {
										String.format("%s: %s\n",
												res.getString(R.string.cc), cc);
									}
									String fuel = v.getFuelType();
									if (fuel != null) {
										String.format("%s\n", fuel);
									}
									String price = v.getPrice();
									if (price != null) {
										String.format("%s: %s",
												res.getString(R.string.price),
												price);
									}
								}
							}
							// para que recoja scroll
							if (scroll != null) {
								scroll.scrollTo(0, 0);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Menu item clicks are sent to this activity's onClick.
		AppManager.createSlidingMenu(RBMyVehiclesActivity.this,this);

	}

	/**
	 * Reads the form into the DTOs at the current pager index. It changes those objects in place,
	 * so the in-memory lists already hold the edits before the server answers.
	 */
	private void sendVehicle() {
		// set vehicle dto
		int pos = pager.getCurrentItem();

		VehicleDto vehicleDto = vehicleList.get(pos);
		VehicleXtraDto vehicleXtraDto = vehicleXtraList.get(pos);
		VehiclePrivateDataDto vehiclePrivateDataDto = vehiclePrivateList
				.get(pos);

		// An empty field is saved as 0; "12500" is saved as 12500. parseInt throws on text that is
		// not numeric, since the field is not checked here.
		if (_editTextMilage.getText().length() > 0) {
			vehicleXtraDto.SetMileage(Integer.parseInt(_editTextMilage
					.getText().toString()));
		} else {
			vehicleXtraDto.SetMileage(0);
		}

		vehicleXtraDto.SetPostcode(_editTextPostalCode.getText().toString());
		// añadir los campos de maker y model
		if (_makerSpinner.getSelectedItemPosition() != -1) {
			MakeDto make = lMakeDto.get(_makerSpinner
					.getSelectedItemPosition());
			vehicleXtraDto.SetMake(make.GetMake());
			vehicleXtraDto.setMakeId(make.GetMakeId());
		}
		if (_modelSpinner.getSelectedItemPosition() != -1) {
			ModelDto model = lModelDto.get(_modelSpinner
					.getSelectedItemPosition());
			vehicleXtraDto.SetModel(model.GetModel());
			vehicleXtraDto.setModelId(model.GetModelId());
		}
		if (_versionSpinner.getSelectedItemPosition() != -1) {
			VersionDto version = lVersionDto.get(_versionSpinner
					.getSelectedItemPosition());
			// The conversion is reported only when the vehicle had no version before this save,
			// that is, the first time a version is set.
			if (vehicleXtraDto.get_Version() == null
					|| vehicleXtraDto.get_Version().isEmpty()) {
				MSConversionTracker.reportConversion(
						getApplicationContext(), "vehway", 3);
			}
			vehicleXtraDto.SetVersion(version.get_Version());
			vehicleXtraDto.setVersionId(version.get_VersionId());
		}

		// datos de contacto
		vehiclePrivateDataDto.set_ContactName(_editTextName.getText()
				.toString());
		vehiclePrivateDataDto.set_ContactEmail(_editTextEmail.getText()
				.toString());
		vehiclePrivateDataDto.set_ContactPhone(_editTextPhone.getText()
				.toString());
		vehiclePrivateDataDto.set_ContactSurname(_editTextSurname.getText()
				.toString());

		vehiclePrivateDataDto.SetCompanyName(_editTextMoreData.getText()
				.toString());
		vehiclePrivateDataDto
				.SetCompanyPhone(_editTextCompanyPhone.getText().toString());
		vehiclePrivateDataDto.SetCompanyEmail(_editTextCompanyEmail.getText()
				.toString());
		vehiclePrivateDataDto
				.SetCompanyContactName(_editTextCompanyContactPerson.getText()
						.toString());
		vehiclePrivateDataDto
				.set_Age(_editTextCompanyRegistrationDate.getText().toString());

		// seguro
		if (_editTextInsuranceRegistrationDate.getText().length() > 0) {
			// Uses the same day/month/two-digit-year pattern that populateData and the picker
			// write. If parsing fails, d stays null and the stored expiration date is cleared.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy",
					Locale.ENGLISH);
			Date d = null;
			try {
				d = sdf.parse(_editTextInsuranceRegistrationDate.getText()
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			vehiclePrivateDataDto.set_InsuranceExpirationDate(d);
		} else {
			vehiclePrivateDataDto.set_InsuranceExpirationDate(null);
		}
		// Position 0 is the "none" entry, so it saves null instead of that label.
		if (_spinnerInsuranceType.getSelectedItemPosition() > 0) {
			vehiclePrivateDataDto
					.set_InsuranceType((String) _spinnerInsuranceType
							.getSelectedItem());
		} else {
			vehiclePrivateDataDto
					.set_InsuranceType(null);
		}
		if (_editTextInsuranceName.getSelectedItemPosition() > 0) {
			vehiclePrivateDataDto
					.set_InsuranceName((String) _editTextInsuranceName
							.getSelectedItem());
		} else {
			vehiclePrivateDataDto
					.set_InsuranceName(null);
		}

		// Kept so that newVehicleWithAvatarOk can post these same objects once the upload URL
		// arrives.
		_vehicleDto = vehicleDto;
		_vehicleXtraDto = vehicleXtraDto;
		_vehiclePrivateDataDto = vehiclePrivateDataDto;

		// muestra la barra de progreso
		DialogHelper.showProgressDialog(RBMyVehiclesActivity.this,
				RBMyVehiclesActivity.this.getString(R.string.saving), null,
				false);
		// llamada a ws
		if (_vehicleAvatar != null) {
			// attemp to upload avatar
			NetUtil.getUploadUrl(RBMyVehiclesActivity.this);
		} else {
			NetUtil.postNewVehicle(vehicleDto, vehicleXtraDto,
					vehiclePrivateDataDto, RBMyVehiclesActivity.this);
		}

	}

	/**
	 * Reloads everything in view mode or when coming from parabrisas. In edit mode from the normal
	 * flow it leaves the lists and the form alone, so unsaved edits survive a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Logs 'install' and 'app activate' events for Facebook App Events.
		AppEventsLogger.activateApp(getApplicationContext(),
				getString(R.string.facebook_app_id));

		// resetData must run before the request, because the detail responses append to the lists
		// and are counted from zero.
		if (!isEditing) {
			resetData();
			enableViews(isEditing);
			// muestra la barra de progreso
			DialogHelper.showProgressDialog(RBMyVehiclesActivity.this,
					RBMyVehiclesActivity.this.getString(R.string.loading),
					RBMyVehiclesActivity.this
							.getString(R.string.text_dialog_fragment_edit_vehicle),
					false);

			// aqui haremos llamada
			NetUtil.getVehiclesList(RBMyVehiclesActivity.this);
		} else if (isFromParabrisas) {
			resetData();
			enableViews(isEditing);
			// muestra la barra de progreso
			DialogHelper.showProgressDialog(RBMyVehiclesActivity.this,
					RBMyVehiclesActivity.this.getString(R.string.loading),
					RBMyVehiclesActivity.this
							.getString(R.string.text_dialog_fragment_edit_vehicle),
					false);

			// aqui haremos llamada
			NetUtil.getVehiclesList(RBMyVehiclesActivity.this);
		}
		if (scroll != null) {
			scroll.scrollTo(0, 0);
		}

	}

	/**
	 * Closes the progress dialog and tells the user the vehicle is now the default.
	 */
	@Override
	public void detDefaultVehicleOk() {
		// ocultar progress dialog
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);

		// mostrar dialog informando
		DialogHelper
				.showTextDialog(
						RBMyVehiclesActivity.this,
						RBMyVehiclesActivity.this
								.getResources()
								.getString(
										R.string.title_dialog_fragment_setted_default_vehicle),
						RBMyVehiclesActivity.this
								.getResources()
								.getString(
										R.string.text_dialog_fragment_setted_default_vehicle));
	}

	@Override
	public void setDefaultVehicleError(String error) {
		DialogHelper.showTextDialog(RBMyVehiclesActivity.this,
				getString(R.string.error), error);
	}

	@Override
	public void deleteVehicleOk(Long vehicleId) {

		// The shared current vehicle key and registration code are cleared whichever vehicle was
		// deleted.
		DataManager.sharedManager().setCurrentVehicleKey(null);

		DataManager.sharedManager().setCurrentRegCode(null);
			
		isEditing = false;
		
		if (! isEditing) {
			// return to list
			Intent i = new Intent(RBMyVehiclesActivity.this,
					RBMyVehiclesActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears the activities above any existing instance in the
			// back stack. The new intent has no vehicle_id, so no vehicle is moved to the front,
			// and this instance finishes.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
			finish();
		}
	}

	/**
	 * Closes the progress dialog and shows the server's error message.
	 */
	@Override
	public void deleteVehicleError(String error) {
		// ocultar progress dialog
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);

		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	/**
	 * Only ids come in here. One detail request is made per vehicle, and vehiclesCount tracks how
	 * many answers are due; the answers can arrive in any order. With 3 ids, vehiclesCount becomes
	 * 3, and the pager is built when 3 details are stored, or fewer if some fail.
	 */
	@Override
	public void myVehiclesDataLoaded(ArrayList<VehicleDto> vehicleList) {
		// mostrar lista de vehículos
		if (vehicleList != null && vehicleList.size() > 0) {
			// inicializar las listas
			this.vehicleList = new ArrayList<VehicleDto>();
			// The lists are recreated empty, so details from a previous load cannot mix with
			// these.
			vehicleXtraList = new ArrayList<VehicleXtraDto>();
			vehiclePrivateList = new ArrayList<VehiclePrivateDataDto>();

			// coger datos de cada coche
			for (int i = 0; i < vehicleList.size(); i++) {
				vehiclesCount++;
				NetUtil.getVehicleData(vehicleList.get(i).GetId(),
						RBMyVehiclesActivity.this);
			}
		} else {
			// With no vehicles, the progress dialog is closed and the pager stays empty;
			// populateData is never reached, so the activity does not finish.
			DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		}

		// añade la posibilidad de crear nuevos coches
		bAddVehicle.setEnabled(true);
		bAddVehicle.setClickable(true);
	}

	/**
	 * Builds one page fragment per loaded vehicle, installs a new adapter, rebuilds the bullets,
	 * and shows vehicle 0 in the form.
	 */
	private void populatePager() {
		if (vehicleList == null || vehicleList.size() == 0) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		// fill the pages fragments
		for (int i = 0; i < vehicleList.size(); i++) {
			Bundle extras = new Bundle();
			extras.putString("image", vehicleList.get(i).GetAvatarUrl());
			extras.putLong("id", vehicleList.get(i).GetId());
			extras.putBoolean("isVehicleList", true);
			// A vehicle with no type is passed to its page as "COCHE".
			extras.putString(
					"tipo",
					vehicleList.get(i).GetType() != null ? vehicleList.get(i)
							.GetType().name() : "COCHE");

			HomeVehicleFragment fVh = (HomeVehicleFragment) Fragment
					.instantiate(this, HomeVehicleFragment.class.getName(),
							extras);
			fragments.add(fVh);
		}

		// Pages and the form are not rebuilt once the activity is finishing.
		if (!this.isFinishing()) {

			// refresh
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
			if (pager != null) {
				// Removes the previous adapter's page views before the new adapter is set.
				pager.removeAllViews();
			}

			pagerAdapter = new com.torderia.person2vehicle.adapter.PagerAdapter(
					getSupportFragmentManager(), fragments);
			pager.setAdapter(pagerAdapter);

			int i;
			if (this.getIntent() != null) {

				wrapperNodesPager.removeAllViewsInLayout();

				// pager node bullets
				arrHomeNodeCircle = new View[fragments.size()];
				if (fragments.size() > 1) {
					for (i = 0; i < fragments.size(); i++) {

						View panelHomeNodePage = inflater.inflate(
								R.layout.view_perfil_node_page,
								wrapperNodesPager, false);
						panelHomeNodePage
								.setBackgroundResource(i == 0 ? R.drawable.perfil_nodes_page_bg_active
										: R.drawable.perfil_nodes_page_bg);
						wrapperNodesPager.addView(panelHomeNodePage);
						arrHomeNodeCircle[i] = panelHomeNodePage;
					}
				}
			}

			// Page 0 is the vehicle whose id came in the intent, when vehicleOk found it.
			populateData(0);
		}

	}

	/**
	 * Makes this DTO the one the version spinner writes cc, fuel and price into. It also builds
	 * the make, model and version values that the refresh methods try to preselect.
	 */
	public void setVehicleXtraDto(VehicleXtraDto vehicleXtraDto) {
		this._vehicleXtraDto = vehicleXtraDto;

		if (_vehicleXtraDto != null) {
			editMakerSelected = new MakeDto(_vehicleXtraDto.getMakeId(),
					_vehicleXtraDto.GetMake());
			editModelSelected = new ModelDto(_vehicleXtraDto.getModelId(),
					_vehicleXtraDto.GetModel());
			editVersionSelected = new VersionDto();
			editVersionSelected.SetVersion(_vehicleXtraDto.GetVersion());
			editVersionSelected
					.set_VersionId(_vehicleXtraDto.getVersionId());
		}

	}

	/**
	 * Fills every form field from the three lists at pos. With no vehicles loaded it finishes the
	 * activity instead.
	 */
	public void populateData(Integer pos) {

		if (vehicleList == null || vehicleList.size() == 0) {
			finish();
			return;
		}
		// An index one past the end is moved back to the last entry: with 3 vehicles, pos 3
		// becomes 2.
		if (vehicleList.size() == pos && pos != 0)
			pos--;

		// actualiza vistas
		VehicleDto vehicle = vehicleList.get(pos);
		VehicleXtraDto vehicleXtra = vehicleXtraList.get(pos);
		VehiclePrivateDataDto vehiclePrivate = vehiclePrivateList.get(pos);

		setVehicleXtraDto(vehicleXtra);

		// model info
		if (vehicle != null) {
			matriculaTitle.setText(vehicle.GetRegLicensePlate());
			// "Marca" and "Modelo" are the placeholder labels; a vehicle holding them shows an
			// empty title, or just the make.
			if (vehicleXtra.GetMake() != null
					&& !vehicleXtra.GetMake().equals("Marca")) {
				modeloTitle.setText((vehicleXtra.GetMake() != null ? vehicleXtra
						.GetMake() : "")
						+ " "
						+ ((vehicleXtra.GetModel() != null && !vehicleXtra
								.GetModel().equals("Modelo")) ? vehicleXtra
								.GetModel() : ""));
			} else
				modeloTitle.setText("");
			_editTextMatricula.setText(vehicle.GetRegLicensePlate() != null ? vehicle
					.GetRegLicensePlate() : "");
			_editTextCoche.setText(vehicle.GetType() != null ? vehicle.GetType()
					.name() : "");
		}
		String mil;
		if (vehicleXtra != null) {
			// mileage
			if (vehicleXtra.GetMileage() != null) {
				if (vehicleXtra.GetMileage() > 0) {
					mil = String.format("%d", vehicleXtra.GetMileage());
					_editTextMilage.setText(mil);
					_textViewMileage.setText(mil);
				} else {
					_editTextMilage.setText("");
					mil = "---";
					_textViewMileage.setText(mil);
				}
			} else {
				_editTextMilage.setText("");
				mil = "---";
				_textViewMileage.setText(mil);
			}

			_editTextPostalCode
					.setText(vehicleXtra.GetPostcode() != null ? vehicleXtra
							.GetPostcode() : "");
			// Each call stores the type and requests the maker list, which starts the maker, model
			// and version refresh chain for this page.
			SetVehicleType(vehicle.GetType());
		}
		if (vehiclePrivate != null) {
			// contact data
			_editTextName
					.setText(vehiclePrivate.GetContactName() != null ? vehiclePrivate
							.GetContactName() : "");
			_editTextEmail
					.setText(vehiclePrivate.GetContactEmail() != null ? vehiclePrivate
							.GetContactEmail() : "");
			_editTextPhone
					.setText(vehiclePrivate.GetContactPhone() != null ? vehiclePrivate
							.GetContactPhone() : "");
			_editTextSurname
					.setText(vehiclePrivate.get_ContactSurname() != null ? vehiclePrivate
							.get_ContactSurname() : "");

			// empresa
			_editTextMoreData
					.setText(vehiclePrivate.GetCompanyName() != null ? vehiclePrivate
							.GetCompanyName() : "");

			_editTextCompanyPhone
					.setText(vehiclePrivate.GetCompanyPhone() != null ? vehiclePrivate
							.GetCompanyPhone() : "");

			_editTextCompanyEmail
					.setText(vehiclePrivate.GetCompanyEmail() != null ? vehiclePrivate
							.GetCompanyEmail() : "");

			_editTextCompanyContactPerson
					.setText(vehiclePrivate.GetCompanyContactName() != null ? vehiclePrivate
							.GetCompanyContactName() : "");

			// The registration date is shown with a four-digit year. The insurance date below uses
			// two digits, matching what sendVehicle parses.
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy",
					Locale.ENGLISH);
			_editTextCompanyRegistrationDate
					.setText(vehiclePrivate.GetRegDate() != null ? sdf1
							.format(vehiclePrivate.GetRegDate()) : "");

			// vencimiento poliza
			if (vehiclePrivate.GetInsuranceExpirationDate() == null
					|| vehiclePrivate.GetInsuranceExpirationDate().equals("")) {
				_editTextInsuranceRegistrationDate.setText("");
			} else {
				_insuranceEndDate = vehiclePrivate
						.GetInsuranceExpirationDate();
				if (_insuranceEndDate != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy",
							Locale.ENGLISH);
					_editTextInsuranceRegistrationDate.setText(sdf
							.format(_insuranceEndDate));
				}
			}

			// tipo de poliza
			String type = vehiclePrivate.GetInsuranceType();
			String[] types = getResources().getStringArray(
					R.array.insurance_type);
			// Starts at index 0, the "none" entry, then moves to the entry whose label equals the
			// stored text. A null or unknown type stays at 0.
			_spinnerInsuranceType.setSelection(0);
			for (int i = 0; i < types.length; ++i) {
				if (types[i].equals(type)) {
					_spinnerInsuranceType.setSelection(i);
				}
			}
			// tipo de seguro
			String typeCompany = vehiclePrivate.GetInsuranceName();
			String[] typesCompany = getResources().getStringArray(
					R.array.insurance_company);
			// Same matching for the insurance company; an unlisted name falls back to index 0.
			_editTextInsuranceName.setSelection(0);
			for (int i = 0; i < typesCompany.length; ++i) {
				if (typesCompany[i].equals(typeCompany)) {
					_editTextInsuranceName.setSelection(i);
				}
			}
		}
	}

	/**
	 * The button and field layout depends on isEditing || isFromParabrisas. In view mode the add
	 * button is a 30dp square icon and the bullets are visible. In edit mode it becomes a
	 * wrap-width "save" button, the bullets are hidden and focus moves to the name field.
	 */
	public void enableViews(Boolean isEditing) {

		if (!isEditing && !isFromParabrisas) {
			
			bAddVehicle
					.setBackgroundResource(R.drawable.btn_add_selector);
			bAddVehicle.setText("");
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.dp30),
					(int) getResources().getDimension(R.dimen.dp30));
			bAddVehicle.setLayoutParams(lp);
			wrapperNodesPager.setVisibility(View.VISIBLE);
		} else {
			bAddVehicle.setBackgroundResource(0);
			bAddVehicle.setText(getString(R.string.save));
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) getResources().getDimension(R.dimen.dp30));
			bAddVehicle.setLayoutParams(lp);
			wrapperNodesPager.setVisibility(View.INVISIBLE);
			_editTextName.requestFocus();
		}

		// Type, plate and mileage title are read-only in both modes.
		_editTextCoche.setEnabled(false);
		_editTextMatricula.setEnabled(false);
		_textViewMileage.setEnabled(false);
		editingMode(_editTextName, isEditing);
		editingMode(_editTextSurname, isEditing);
		editingMode(_editTextPhone, isEditing);
		editingMode(_editTextEmail, isEditing);
		editingMode(_editTextMoreData, isEditing);
		editingMode(_editTextCompanyPhone, isEditing);
		editingMode(_editTextCompanyContactPerson, isEditing);
		editingMode(_editTextCompanyEmail, isEditing);
		editingMode(_editTextMilage, isEditing);
		editingMode(_editTextPostalCode, isEditing);
		editingMode(_spinnerInsuranceType, isEditing);
		editingMode(_editTextInsuranceName, isEditing);
		editingMode(_editTextInsuranceRegistrationDate, isEditing);

		// editingMode has just enabled this field in edit mode; it is disabled again so the date
		// changes only through the picker.
		_editTextInsuranceRegistrationDate.setEnabled(false);
		editingMode(_makerSpinner, isEditing);
		editingMode(_modelSpinner, isEditing);
		editingMode(_versionSpinner, isEditing);
		// The date picker button follows the mode here, although the insurance type listener also
		// switches it on and off.
		ibChooseDate.setEnabled(isEditing || isFromParabrisas);

		// In edit mode the add label, the edit text and the edit button are hidden and delete is
		// shown; in view mode the reverse.
		labelAdd.setVisibility(isEditing || isFromParabrisas ? View.GONE : View.VISIBLE);
		_delete.setVisibility(isEditing || isFromParabrisas ? View.VISIBLE : View.GONE);
		_txtEdit.setVisibility(isEditing || isFromParabrisas ? View.GONE : View.VISIBLE);
		if (isEditing || isFromParabrisas)
			btnEdit.setVisibility(View.INVISIBLE);
		else
			btnEdit.setVisibility(View.VISIBLE);
		if (scroll != null) {
			scroll.scrollTo(0, 0);
		}
	}

	// modo edicion de colores de los campos
	public void editingMode(View view, boolean editing) {
		// The enabled state comes from the fields isEditing and isFromParabrisas; the editing
		// argument only chooses the background. From parabrisas, the listed maker, model, version,
		// insurance, mileage and postcode fields always get the editing background.
		view.setEnabled(isEditing || isFromParabrisas);
		if (isFromParabrisas 
				&& (view.getId() == R.id.marca
				|| view.getId() == R.id.version
				|| view.getId() == R.id.modelo
				|| view.getId() == R.id.newVehicleSpinnerInsuranceType
				|| view.getId() == R.id.newVehicleEditTextInsuranceName
				|| view.getId() == R.id.newVehicleEditTextInsuranceRegistratioDate
				|| view.getId() == R.id.newVehicleEditTextMilage
				|| view.getId() == R.id.newVehicleEditTextPostalCode
				)
				) {
			view.setBackgroundResource(R.drawable.background_edit_et);
		} else if (editing) {
			view.setBackgroundResource(R.drawable.background_edit_et);
		} else {
			view.setBackgroundResource(R.drawable.background_et);
		}
	}

	/**
	 * Closes the progress dialog and shows the error for the list request.
	 */
	@Override
	public void myVehiclesDataLoadedError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	/**
	 * Ids are compared as strings, so two equal Long values match even when they are different
	 * objects. The requested vehicle is put at index 0 of all three lists and the others are
	 * appended, which keeps the lists aligned.
	 */
	@Override
	public void vehicleOk(final VehicleDto vehicleDto,
			final VehicleXtraDto vehicleXtraDto,
			final VehiclePrivateDataDto vehiclePrivateDataDto) {
		// el vehiculo seleccionado va primero en la lista
		if (vehicleIdSelected.toString().equals(vehicleDto.GetId().toString())) {
			this.vehicleList.add(0, vehicleDto);
			this.vehicleXtraList.add(0, vehicleXtraDto);
			this.vehiclePrivateList.add(0, vehiclePrivateDataDto);
		} else {
			this.vehicleList.add(vehicleDto);
			this.vehicleXtraList.add(vehicleXtraDto);
			this.vehiclePrivateList.add(vehiclePrivateDataDto);
		}
		// All outstanding detail requests have answered. With 3 expected, the third success
		// triggers this.
		if (vehiclesCount == vehicleList.size()) {
			// ocultar progress dialog
			DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
			if (this != null && !isFinishing()) {
				populatePager();
			}
		}
	}

	@Override
	public void vehicleError(String error) {
		// A failed request lowers the expected count, so the successes can still reach the
		// threshold. With 3 expected, one failure and two successes: the count drops to 2,
		// matching the list size, and the pager is built from those two.
		vehiclesCount--;
		if (vehiclesCount == vehicleList.size()) {
			DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
			if (!isFinishing()) {
				populatePager();
			}
		}
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto, UserDto userSeller,
			UserXtraDto userSellerXtra, ChatDto chatDto, ContactDto sellerContact) {
	}

	@Override
	public void vehicleGalleryOk(ArrayList<VehiclePhotoGalleryDto> arrGallery) {
	}

	@Override
	public void vehicleGalleryError(String error) {
	}

	@Override
	public void setTypeSelected(VehicleType type) {
	}

	/**
	 * After a save, the activity restarts with the saved id, so vehicleOk puts that vehicle on
	 * page 0 of the reloaded screen.
	 */
	@Override
	public void newVehicleOk(Long id) {
		Log.d("EDITING", String.format("newVehicleOK(%d)", id));
		Toast.makeText(RBMyVehiclesActivity.this, R.string.saving_ok,
				Toast.LENGTH_LONG).show();

		// back to view mode
		isEditing = false;
		enableViews(isEditing);
		// return to list
		Intent i = new Intent(RBMyVehiclesActivity.this,
				RBMyVehiclesActivity.class);
		i.putExtra("vehicle_id", id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		finish();

	}

	@Override
	public void newVehicleError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	@Override
	public void newVehicleWithAvatarOk(String url) {
		String filePath = _vehicleAvatar.toString();
		if (filePath.startsWith("content://")) {
			filePath = UriHelper.getPath(getApplicationContext(),
					Uri.parse(filePath));
		} else {
			filePath = _vehicleAvatar.getPath();
		}
		_vehicleAvatar = null;
		Log.d(LOG_TAG, "postNewVehicle with avatar");
		NetUtil.postNewVehicleWithAvatar(getApplicationContext(),
				_vehicleDto, _vehicleXtraDto, _vehiclePrivateDataDto, url,
				filePath, RBMyVehiclesActivity.this);
	}

	@Override
	public void newVehicleWithAvatarError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	/**
	 * A null or empty list leaves the version spinner as it was.
	 */
	@Override
	public void getVersionsOk(ArrayList<VersionDto> versionsDto) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		if (versionsDto != null && !versionsDto.isEmpty())
			refreshVersionsSpinner(versionsDto);
	}

	/**
	 * Clears the version spinner so no list from another model stays selectable.
	 */
	@Override
	public void getVersionsError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		_versionSpinner.setEnabled(false);
		_versionSpinner.setAdapter(emptyAdapter);
		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	@Override
	public void getVersionsEmptyList(int resourceId) {
	}

	/**
	 * A null or empty list leaves the model spinner as it was.
	 */
	@Override
	public void getModelsOk(ArrayList<ModelDto> modelsList) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		if (modelsList != null && !modelsList.isEmpty())
			refreshModelsSpinner(modelsList);
	}

	/**
	 * Clears the model spinner, then shows the error.
	 */
	@Override
	public void getModelsError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		_modelSpinner.setEnabled(false);
		_modelSpinner.setAdapter(emptyAdapter);
		DialogHelper.showErrorDialog(RBMyVehiclesActivity.this, error);
	}

	@Override
	public void getModelsEmptyList(int resourceId) {
	}

	/**
	 * A null or empty list leaves the maker spinner unchanged.
	 */
	@Override
	public void getMakersOk(ArrayList<MakeDto> makersList) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		if (makersList != null && !makersList.isEmpty())
			refreshMakersSpinner(makersList);
	}

	@Override
	public void getMakersError(String error) {
		DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
		if (_makerSpinner != null) {
			_makerSpinner.setEnabled(false);
			DialogHelper.showErrorDialog(RBMyVehiclesActivity.this,
					error);
		}
	}

	/**
	 * With no makers, all three spinners are emptied, so no list from another model or type stays
	 * selectable.
	 */
	@Override
	public void getMakersEmptyList(int resourceId) {
		_modelSpinner.setEnabled(false);
		_modelSpinner.setAdapter(emptyAdapter);
		_versionSpinner.setEnabled(false);
		_versionSpinner.setAdapter(emptyAdapter);
		_makerSpinner.setAdapter(emptyAdapter);
	}

	/**
	 * Initial date of the picker, set to today in onCreate.
	 */
	int cYear;
	int cMonth;
	int cDay;

	/**
	 * Only Date_Dialog_ID builds a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Date_Dialog_ID:
			dialog = new DatePickerDialog(RBMyVehiclesActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picked day replaces only year, month and day of the current
							// time. The text is written as dd/MM/yy, the pattern sendVehicle
							// parses.
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.YEAR, year);
							cal.set(Calendar.MONTH, monthOfYear);
							cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							_insuranceEndDate = cal.getTime();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yy", Locale.ENGLISH);
							_editTextInsuranceRegistrationDate.setText(sdf
									.format(cal.getTime()));

						}
					}, cYear, cMonth, cDay);
			break;
		}
		return dialog;
	}

	/**
	 * Actualiza el spinner de marcas.
	 *
	 * @param makersList
	 *            Un ArrayList con un objetos {@link MakeDto}.
	 */
	private synchronized void refreshMakersSpinner(
			ArrayList<MakeDto> makersList) {
		// Clears and disables the model and version spinners, then rebuilds the maker list with
		// the placeholder at the end.
		if (_modelSpinner != null) {
			_makerSpinner.setEnabled(false);
			_modelSpinner.setEnabled(false);
			_modelSpinner.setAdapter(emptyAdapter);
			_versionSpinner.setEnabled(false);
			_versionSpinner.setAdapter(emptyAdapter);
			lMakeDto = new ArrayList<MakeDto>();
			if (makersList != null && !makersList.isEmpty()) {
				lMakeDto.addAll(makersList);
				lMakeDto.add(new MakeDto("-1", getResources().getString(
						R.string.spinner_maker_choose_one)));
				SpinnerAdapter adapter = new MakeAdapter(this,
						R.drawable.spinner_dropdown, lMakeDto);
				_makerSpinner.setAdapter(adapter);
				// The vehicle's own maker is selected when found, unless the match is the
				// placeholder. When the selection listener acts, it then requests that maker's
				// models.
				int index = lMakeDto.indexOf(editMakerSelected);
				if (index >= 0 && index != (lMakeDto.size() - 1)) {
					_makerSpinner.setSelection(index, true);
					makerIdSelected = lMakeDto.get(index).GetMakeId();
					_makerSpinner.setEnabled(true);
				} else {
					// makersList.size() is the placeholder's index: with 12 makers it selects
					// index 12. enableViews then restores each spinner's enabled state for the
					// current mode.
					_makerSpinner.setSelection(makersList.size(), true);
					enableViews(isEditing);
				}
			} else {
				// With no makers, the maker list is requested again for the current type.
				NetUtil.getCarMakers(vehicleType,
						RBMyVehiclesActivity.this);
			}
		}

	}

	/**
	 * Obtiene el contenido del spinner de marcas.
	 */
	private synchronized void getMakersSpinner() {

		// Does nothing until populateData has set a vehicle type.
		if (vehicleType != null) {
			NetUtil.getCarMakers(vehicleType,
					RBMyVehiclesActivity.this);
		}
	}

	/**
	 * Actualiza el spinner de modelos.
	 *
	 * @param modelsList
	 *            Un ArrayList con un objetos {@link ModelDto}.
	 */
	private synchronized void refreshModelsSpinner(
			final ArrayList<ModelDto> modelsList) {
		// A reply counts only if its first model belongs to makerIdSelected. If the user picks
		// maker A and then B, the late reply for A fails this check and models are requested again
		// for the current maker.
		_versionSpinner.setEnabled(false);
		if (modelsList != null && !modelsList.isEmpty()
				&& modelsList.get(0).getMakeId().equals(makerIdSelected)) {
			// control por si responde muy tarde el servidor
			lModelDto = new ArrayList<ModelDto>();
			lModelDto.addAll(modelsList);
			lModelDto.add(new ModelDto("-1", getResources().getString(
					R.string.spinner_model_choose_one)));
			SpinnerAdapter adapter = new ModelAdapter(this,
					R.drawable.spinner_dropdown, lModelDto);
			_modelSpinner.setAdapter(adapter);
			// Selects the vehicle's own model when found; otherwise the placeholder, at index
			// modelsList.size().
			int index = lModelDto.indexOf(editModelSelected);
			if (index >= 0) {
				_modelSpinner.setSelection(index, true);
				modelSelected = lModelDto.get(index).GetModel();
				_modelSpinner.setEnabled(true);
			} else {
				_modelSpinner.setSelection(modelsList.size(), true);
				enableViews(isEditing);
			}
		} else {
			getModelsSpinner();
		}
	}

	/**
	 * Obtiene el contenido del spinner de modelos. Depende del contenido del
	 * spinner de marcas.
	 */
	private synchronized void getModelsSpinner() {

		// Only positions below the placeholder fetch models. With 12 makers plus the placeholder,
		// positions 0–11 send a request; otherwise the maker selection moves to index 0.
		int selectedMakerID = _makerSpinner.getSelectedItemPosition();

		if (selectedMakerID >= 0
						&& selectedMakerID < lMakeDto.size() - 1) {
			// The progress dialog is shown only when isVisible() returns true; the request is sent
			// either way.
			if (this.isVisible()) {
				DialogHelper.showProgressDialog(this,
						this.getString(R.string.loading),
						getString(R.string.text_dialog_fragment_edit_vehicle),
						true);
			}
			NetUtil.getCarModels(lMakeDto.get(selectedMakerID).GetMakeId(),
					RBMyVehiclesActivity.this);
		} else if (lMakeDto != null && lMakeDto.get(selectedMakerID) != null) {
			_makerSpinner.setSelection(0, true);
		}
	}

	/**
	 * Actualiza el spinner de versiones.
	 *
	 * @param versionsDto
	 *            Un ArrayList con un objetos {@link VersionDto}.
	 */
	private synchronized void refreshVersionsSpinner(
			final ArrayList<VersionDto> versionsDto) {
		// A reply counts only if its first version belongs to modelSelected, compared by model
		// name. Otherwise versions are requested again for the model now selected.
		if (versionsDto != null && !versionsDto.isEmpty()
				&& versionsDto.get(0).getModel().equals(modelSelected)) {
			// control por si responde muy tarde el servidor y ya selecciono
			// otracosa
			lVersionDto = new ArrayList<VersionDto>();
			lVersionDto.addAll(versionsDto);
			lVersionDto.add(new VersionDto("-1", getResources().getString(
					R.string.spinner_version_choose_one)));
			SpinnerAdapter adapter = new VersionAdapter(this,
					R.drawable.spinner_dropdown, lVersionDto);
			_versionSpinner.setAdapter(adapter);
			int index = lVersionDto.indexOf(editVersionSelected);
			if (index >= 0) {
				_versionSpinner.setSelection(lVersionDto.indexOf(editVersionSelected),
						true);
				
				// Once the stored version is matched, all three preselection targets are cleared,
				// so later refreshes on this page do not force them again.
				editMakerSelected = null;
				editModelSelected = null;
				editVersionSelected = null;
			} else {
				_versionSpinner.setSelection(versionsDto.size(), true);
			}
			_versionSpinner.setEnabled(true);
		} else {
			getVersionsSpinner();
		}
		// Runs on every path. In view mode editingMode disables the version spinner again, even
		// though it was enabled just above.
		enableViews(isEditing);
	}

	/**
	 * Obtiene el contenido del spinner de versiones. Depende del contenido del
	 * spinner de modelos.
	 */
	private synchronized void getVersionsSpinner() {
		// Same rule as for models: only a real model below the placeholder fetches versions.
		// Otherwise the model selection moves to index 0.
		int selectedModelID = _modelSpinner.getSelectedItemPosition();

		if (selectedModelID >= 0
				&& selectedModelID < (lModelDto.size() - 1)) {
			if (isVisible()) {
				DialogHelper.showProgressDialog(this,
						this.getString(R.string.loading),
						getString(R.string.text_dialog_fragment_edit_vehicle),
						true);
			}
			NetUtil.getCarVersions(lModelDto.get(selectedModelID).GetModelId(),
					RBMyVehiclesActivity.this);
		} else {
			_modelSpinner.setSelection(0, true);
		}
	}

	/**
	 * Stores the type used by getMakersSpinner and starts the maker request.
	 */
	public void SetVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;

		// actualiza spinner
		getMakersSpinner();
	}

	/**
	 * In edit mode, leaving restarts this screen on the current vehicle, which drops unsaved edits
	 * by reloading. In view mode it goes to the home screen. The view argument is not read, so
	 * onBackPressed can pass null.
	 */
	public void btnBack(View v) {
		if (isEditing) {
			// return to list
			Intent i = new Intent(RBMyVehiclesActivity.this,
					RBMyVehiclesActivity.class);
			i.putExtra(
					"vehicle_id",
					vehicleList != null && vehicleList.size() > 0 ? vehicleList
							.get(inxHomeNodeActive).GetId() : -1L);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			DialogHelper.dismissProgressDialog(RBMyVehiclesActivity.this);
			finish();
		} else {
			Intent intent = new Intent(this, RBHomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// An open side menu is closed first; back leaves the screen only when the menu is hidden.
		if (AppManager.menu.isMenuShowing()) {
			AppManager.menu.toggle();
		} else {
			btnBack(null);
		}
	}

	/**
	 * Gives the three lists a new empty start and zeroes the expected count, so the next load's
	 * counting starts from nothing.
	 */
	public void resetData() {
		vehicleList = null;
		vehicleList = new ArrayList<VehicleDto>();

		vehicleXtraList = null;
		vehicleXtraList = new ArrayList<VehicleXtraDto>();

		vehiclePrivateList = null;
		vehiclePrivateList = new ArrayList<VehiclePrivateDataDto>();
		vehiclesCount = 0;
		position = 0;
	}

	/**
	 * Routes the logo and the side-menu items. Home, profile, contacts and settings finish this
	 * activity. The parabrisas, groups and share screens keep it in the back stack, and the
	 * parabrisas item leaves the menu as it is.
	 */
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId() ) {
		case R.id.logoNavBar:
			AppManager.menu.toggle();
			break;
		case R.id.menu_inicio:
			AppManager.menu.toggle();
			i = new Intent(RBMyVehiclesActivity.this, RBHomeActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
	        finish();
			break;
		case R.id.menu_perfil:
			AppManager.menu.toggle();
			startActivity(new Intent(RBMyVehiclesActivity.this, RBPerfilActivity.class));
			finish();
			break;
		case R.id.menu_misvehiculos:
			AppManager.menu.toggle();
			break;
		case R.id.menu_parabrisas:
			startActivity(new Intent(RBMyVehiclesActivity.this, RBParabrisasActivity.class));
			break;
		case R.id.menu_contactos:
			AppManager.menu.toggle();
			startActivity(new Intent(RBMyVehiclesActivity.this, RBContactosActivity.class));
			finish();
			break;
		case R.id.menu_grupos:
			AppManager.menu.toggle();
			startActivity(new Intent(RBMyVehiclesActivity.this, RBMisGruposActivity.class));
			break;
		case R.id.menu_compartir:
			AppManager.menu.toggle();
			startActivity(new Intent(RBMyVehiclesActivity.this, RBShareActivity.class));
			break;
		case R.id.menu_configuracion:
			AppManager.menu.toggle();
			startActivity(new Intent(RBMyVehiclesActivity.this, RBConfiguracionActivity.class));
			finish();
			break;
		case R.id.menu_puntuanos:
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.torderia.person2vehicle"));
			// If no installed app can open the store link, ActivityNotFoundException is caught and
			// logged.
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Log.w("RBMyVehiclesActivity", "No app can open the store link", e);
			}
			break;
		default:
			break;
		}
	}
}
