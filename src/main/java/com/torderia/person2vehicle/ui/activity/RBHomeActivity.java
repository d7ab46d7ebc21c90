/*
 * Home screen that loads the user's vehicles, shows one pager page per vehicle and publishes the
 * selected vehicle to DataManager, where the buttons and side-menu entries read it. On each resume
 * a progress dialog is shown and the vehicle list is requested. myVehiclesDataLoaded then fires
 * one detail request per vehicle, and vehicleOk collects the answers until all have arrived, then
 * sorts them and builds the fragments and pager. Selecting a page calls loadData, which updates
 * the header text and the chat and group badges, and asks for the pending campaign count. A local
 * broadcast receiver, registered between onResume and onPause, turns on badges for pushes aimed at
 * the current vehicle.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.campaign.CampaignDto;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.Dialogs;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.fragment.HomeVehicleFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as click listener for both the screen buttons and the sliding-menu entries. It is also
 * the callback for the vehicle list, vehicle detail and campaign requests made through NetUtil.
 */
public class RBHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener, MyVehiclesDataCallback, VehicleDataCallback,
		CampaignCallback {

	/**
	 * Parallel lists filled by vehicleOk: index i of each list belongs to the same vehicle, and
	 * loadData relies on that when it reads all three at one position.
	 */
	ArrayList<VehicleDto> myVehicles;
	ArrayList<VehicleXtraDto> myVehiclesXtra;
	ArrayList<VehiclePrivateDataDto> myVehiclesPrivate;
	private List<Fragment> fragments;

	private ViewPager pager;
	private LinearLayout logoNavBar;
	/**
	 * Page index last shown by loadData.
	 */
	private Integer inxHomeNodeActive = 0;
	private LinearLayout chats, parabrisas, contactos, grupos, btnSearch;
	private EditText etHomeMatricula;
	private TextView matricula, modelo, tvbtCompartir, tvbtChat, tvbtContactos,
			tvbtvehiculos;
	/**
	 * One indicator view per page, rebuilt by loadData; its entries stay null when there is only
	 * one vehicle, because no dots are drawn then.
	 */
	private View[] arrHomeNodeCircle;
	/**
	 * Number of detail responses still expected: set from the list size and lowered by
	 * vehicleError when a request fails.
	 */
	private int vehiclesCount = 0;
	private ImageView iconChat, iconGrupos, iconParabrisas;

	public static final String ACTION_CHAT_NOTIFICATION = "homeChatNotification";
	public static final String ACTION_GROUP_NOTIFICATION = "homeGroupNotification";
	public static final String INTENT_ACTION_RECEIVED_FROM_GCM = "home_received_from_gcm";
	private static final int PERFIL_REQUEST_CODE = 3;

	/**
	 * Only intents with extras are handled; the "is" extra picks chat or group. The badge is shown
	 * only when the idVehicle extra, turned into text, equals the current vehicle key: 42 gives
	 * "42", and a missing idVehicle gives "-1".
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("[DEBUG]", "onReceive Broadcast");

			if (intent.getExtras() != null) {

				if (intent.getStringExtra("is").equals(
						ACTION_CHAT_NOTIFICATION)) {
					if (String.valueOf(intent.getLongExtra("idVehicle", -1))
							.equals(DataManager.sharedManager()
									.getCurrentVehicleKey())) {
						iconChat.setVisibility(View.VISIBLE);
					}
				} else if (intent.getStringExtra("is").equals(
						ACTION_GROUP_NOTIFICATION)) {
					if (String.valueOf(intent.getLongExtra("idVehicle", -1))
							.equals(DataManager.sharedManager()
									.getCurrentVehicleKey())) {
						iconGrupos.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Empty override: super is not called, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_home);

		chats = (LinearLayout) findViewById(R.id.chats);
		parabrisas = (LinearLayout) findViewById(R.id.parabrisas);
		contactos = (LinearLayout) findViewById(R.id.contactos);
		grupos = (LinearLayout) findViewById(R.id.grupos);
		etHomeMatricula = (EditText) findViewById(R.id.matricula);
		btnSearch = (LinearLayout) findViewById(R.id.search);
		modelo = (TextView) findViewById(R.id.modelo);
		matricula = (TextView) findViewById(R.id.matriculaCoche);
		tvbtCompartir = (TextView) findViewById(R.id.btn_text_com);
		tvbtChat = (TextView) findViewById(R.id.btn_text_ch);
		tvbtContactos = (TextView) findViewById(R.id.btn_text_con);
		tvbtvehiculos = (TextView) findViewById(R.id.btn_text_ve);
		logoNavBar = (LinearLayout) findViewById(R.id.logoNavBar);

		iconChat = (ImageView) findViewById(R.id.home_img_chat);
		iconGrupos = (ImageView) findViewById(R.id.home_img_grupos);
		iconParabrisas = (ImageView) findViewById(R.id.home_img_parabrisas);

		// Badges start hidden; loadData and the receiver decide them once a vehicle is selected.
		iconParabrisas.setVisibility(View.GONE);
		iconChat.setVisibility(View.GONE);
		iconGrupos.setVisibility(View.GONE);

		// Set fonts
		etHomeMatricula.setTypeface(AppManager.regular);
		modelo.setTypeface(AppManager.light);
		matricula.setTypeface(AppManager.light);
		tvbtChat.setTypeface(AppManager.light);
		tvbtCompartir.setTypeface(AppManager.light);
		tvbtContactos.setTypeface(AppManager.light);
		tvbtvehiculos.setTypeface(AppManager.light);

		chats.setOnClickListener(this);
		parabrisas.setOnClickListener(this);
		contactos.setOnClickListener(this);
		grupos.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		logoNavBar.setOnClickListener(this);

		// The keyboard search action does the same as the search button; returning false leaves
		// the event to default handling.
		etHomeMatricula
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							isFirstCreated = true;
							onLicensePlateClick(etHomeMatricula);
						}
						return false;
					}
				});

		// The pager gets its adapter only after all vehicle details have arrived in vehicleOk.
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu; otherwise it asks for confirmation before
		// leaving.
		if (AppManager.menu.isMenuShowing()) {
			AppManager.menu.toggle();
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			final View dialogview = layoutInflater.inflate(
					R.layout.dialog_layout, null);
			TextView tv_message = (TextView) dialogview
					.findViewById(R.id.dialog_text);
			TextView tv_title = (TextView) dialogview
					.findViewById(R.id.dialog_title);
			final Button confirm = (Button) dialogview
					.findViewById(R.id.dialog_confirm_button);
			final Button cancel = (Button) dialogview
					.findViewById(R.id.dialog_cancel_button);
			LinearLayout layout = (LinearLayout) dialogview
					.findViewById(R.id.dialog_layout_buttons);
			layout.setVisibility(View.VISIBLE);
			tv_title.setText("Vehway");
			tv_message.setText(getString(R.string.dialog_exit_app));
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			// Not cancelable, so the dialog closes only through its two buttons.
			alertDialogBuilder.setCancelable(false);

			final AlertDialog alert = alertDialogBuilder.create();
			alert.setView(dialogview, 0, 0, 0, 0);
			alert.show();
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alert.cancel();
					// Confirming finishes this screen and brings up the launcher's home screen in
					// a new task.
					finish();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alert.cancel();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		VehicleXtraDto xtraVehicle;
		VehiclePrivateDataDto privateVehicle;

		// The sliding menu built in onResume passes this activity as its listener, so menu_* ids
		// arrive here too, next to the screen buttons.
		switch (v.getId()) {
		case R.id.logoNavBar:
			AppManager.menu.toggle();
			break;
		case R.id.search:
			isFirstCreated = true;
			onLicensePlateClick(etHomeMatricula);
			break;
		case R.id.chats:
			startActivity(new Intent(this, RBCommunicationHistoricActivity.class));
			break;
		case R.id.parabrisas:
			xtraVehicle = DataManager.sharedManager().getVehicleXtraDto();
			privateVehicle = DataManager.sharedManager()
					.getVehiclePrivateDataDto();

			// Missing vehicle or insurance data is asked for before opening the offers
			if (xtraVehicle == null
					|| privateVehicle == null
					|| (!TextUtils.isEmpty(xtraVehicle.get_Make())
							&& !TextUtils.isEmpty(xtraVehicle.get_Model())
							&& !TextUtils.isEmpty(xtraVehicle.get_Version())
							&& xtraVehicle.GetMileage() != null
							&& !TextUtils.isEmpty(xtraVehicle.GetPostcode())
							&& !TextUtils.isEmpty(privateVehicle
									.get_InsuranceType())
							&& !TextUtils.isEmpty(privateVehicle
									.get_InsuranceName()) && privateVehicle
								.get_InsuranceExpirationDate() != null)) {
				// Reached when either DTO is null or every listed field is filled; in any other
				// case the dialog offers to edit the vehicle first.
				startActivity(new Intent(this, RBParabrisasActivity.class));
			} else {
				showDialogParabrisas();
			}

			break;
		case R.id.contactos:
			startActivity(new Intent(this, RBContactosActivity.class));
			break;
		case R.id.grupos:
			startActivity(new Intent(this, RBMisGruposActivity.class));
			break;

		// menu
		case R.id.menu_inicio:
			AppManager.menu.toggle();
			break;

		case R.id.menu_perfil:
			AppManager.menu.toggle();
			startActivityForResult(
					new Intent(this, RBPerfilActivity.class),
					PERFIL_REQUEST_CODE);
			break;

		case R.id.menu_misvehiculos:
			AppManager.menu.toggle();
			Intent i = new Intent(this, RBMyVehiclesActivity.class);
			i.putExtra("vehicle_edit", true);

			// The current key is parsed as the vehicle id unless it is null or the text "null" in
			// any letter case, in which case -1 is sent.
			i.putExtra("vehicle_id",
					DataManager.sharedManager().getCurrentVehicleKey() != null
							&& !DataManager.sharedManager()
									.getCurrentVehicleKey()
									.equalsIgnoreCase("null") ? Long
							.parseLong(DataManager.sharedManager()
									.getCurrentVehicleKey()) : -1L);
			startActivity(i);
			break;

		// Same check as the parabrisas button; this entry does not toggle the menu first.
		case R.id.menu_parabrisas:

			xtraVehicle = DataManager.sharedManager().getVehicleXtraDto();
			privateVehicle = DataManager.sharedManager()
					.getVehiclePrivateDataDto();

			if (xtraVehicle == null
					|| privateVehicle == null
					|| (!TextUtils.isEmpty(xtraVehicle.get_Make())
							&& !TextUtils.isEmpty(xtraVehicle.get_Model())
							&& !TextUtils.isEmpty(xtraVehicle.get_Version())
							&& xtraVehicle.GetMileage() != null
							&& !TextUtils.isEmpty(xtraVehicle.GetPostcode())
							&& !TextUtils.isEmpty(privateVehicle
									.get_InsuranceType())
							&& !TextUtils.isEmpty(privateVehicle
									.get_InsuranceName()) && privateVehicle
							.get_InsuranceExpirationDate() != null)) {
				startActivity(new Intent(this, RBParabrisasActivity.class));
			} else {
				showDialogParabrisas();
			}
			break;

		case R.id.menu_contactos:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBContactosActivity.class));
			break;

		case R.id.menu_grupos:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBMisGruposActivity.class));
			break;

		case R.id.menu_compartir:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBShareActivity.class));
			break;

		case R.id.menu_configuracion:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBConfiguracionActivity.class));
			break;

		case R.id.menu_puntuanos:
			// Opens the app's store page; if no installed app handles market links, the exception
			// is logged and nothing else happens.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.torderia.person2vehicle"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("RBHomeActivity", "No app can open the store link", e);
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.createSlidingMenu(this, this);
		AppEventsLogger.activateApp(getApplicationContext(),
				getString(R.string.facebook_app_id));

		IntentFilter intentFilter = new IntentFilter(
				INTENT_ACTION_RECEIVED_FROM_GCM);
		// Registered here and unregistered in onPause, so pushes are only handled while the screen
		// is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, intentFilter);
		DialogHelper.showProgressDialog(this,
				getString(R.string.loading),
				getString(R.string.loading), false);
		// The list is requested on every resume, so the pager is rebuilt each time the screen
		// returns; the progress dialog stays until a response dismisses it.
		NetUtil.getVehiclesList(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogHelper.dismissProgressDialog(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);
	}

	@Override
	public void myVehiclesDataLoaded(ArrayList<VehicleDto> vehicleList) {
		// Target count for vehicleOk. The lists are recreated so that a reload does not mix with
		// results from an earlier resume.
		vehiclesCount = vehicleList.size();
		myVehicles = new ArrayList<VehicleDto>();
		myVehiclesXtra = new ArrayList<VehicleXtraDto>();
		myVehiclesPrivate = new ArrayList<VehiclePrivateDataDto>();

		for (VehicleDto v : vehicleList) {
			NetUtil.getVehicleData(v.GetId(), this);
		}
		// With no vehicles no vehicleOk will come, so the dialog is closed here.
		if (vehicleList.isEmpty()) {
			DialogHelper.dismissProgressDialog(this);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == PERFIL_REQUEST_CODE && resultCode == RESULT_OK) {
	        // Expects a RESULT_OK from the profile screen to carry extras; exit=true sends the
	        // user to login and closes home.
	        boolean exit = data.getExtras().getBoolean("exit");
	        if(exit){
		        Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
	        }
	    }
	}

	@Override
	public void myVehiclesDataLoadedError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto,
			VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto) {
		myVehicles.add(vehicleDto);
		myVehiclesXtra.add(vehicleXtraDto);
		myVehiclesPrivate.add(vehiclePrivateDataDto);

		// Building starts only on the last expected response: with 3 vehicles, the third call
		// finds size 3 equal to vehiclesCount 3.
		if (vehiclesCount != 0 && vehiclesCount == myVehiclesXtra.size()) {
			// The three lists are sorted separately, each in descending order by its own key.
			// loadData reads index pos from all three, so element i must belong to the same
			// vehicle in each list. After the sorts, the extra and private lists are set again in
			// the vehicles' order from the copies taken as received. The responses arrive in any
			// order, and each vehicle is received together with its own extra and private data.
			final ArrayList<VehicleDto> receivedVehicles = new ArrayList<VehicleDto>(myVehicles);
			final ArrayList<VehicleXtraDto> receivedXtra = new ArrayList<VehicleXtraDto>(myVehiclesXtra);
			final ArrayList<VehiclePrivateDataDto> receivedPrivate = new ArrayList<VehiclePrivateDataDto>(
					myVehiclesPrivate);
			// Descending by key: keys 5, 9, 7 end up as 9, 7, 5.
			Collections.sort(myVehicles, new Comparator<VehicleDto>() {
				@Override
				public int compare(VehicleDto lhs, VehicleDto rhs) {
					VehicleDto p1 = lhs;
					VehicleDto p2 = rhs;
					return p2.GetVehicleXtraKey().compareTo(
							p1.GetVehicleXtraKey());
				}
			});

			Collections.sort(myVehiclesXtra, new Comparator<VehicleXtraDto>() {
				@Override
				public int compare(VehicleXtraDto lhs, VehicleXtraDto rhs) {
					VehicleXtraDto p1 = lhs;
					VehicleXtraDto p2 = rhs;
					return p2.GetVehicleXtraId().compareTo(
							p1.GetVehicleXtraId());
				}
			});

			Collections.sort(myVehiclesPrivate,
					new Comparator<VehiclePrivateDataDto>() {
						@Override
						public int compare(VehiclePrivateDataDto lhs,
								VehiclePrivateDataDto rhs) {
							VehiclePrivateDataDto p1 = lhs;
							VehiclePrivateDataDto p2 = rhs;
							return p2.GetVehiclePrivateDataId().compareTo(
									p1.GetVehiclePrivateDataId());
						}
					});

			// indexOfSame finds each sorted vehicle by reference in the copy, so position i gets
			// the extra and private data that arrived with that vehicle.
			for (int i = 0; i < myVehicles.size(); i++) {
				int j = indexOfSame(receivedVehicles, myVehicles.get(i));
				myVehiclesXtra.set(i, receivedXtra.get(j));
				myVehiclesPrivate.set(i, receivedPrivate.get(j));
			}

			// No fragments are built when the activity is finishing, since the response can arrive
			// after the user has left.
			if (!isFinishing()) {
				fragments = new ArrayList<Fragment>();
				for (int i = 0; i < myVehicles.size(); i++) {
					VehicleDto vehicle = myVehicles.get(i);
					Bundle extras = new Bundle();

					if (vehicle != null) {
						// A missing avatar falls back to an empty string and a missing type to
						// "COCHE".
						extras.putString(
								"image",
								vehicle.GetAvatarUrl() != null ? vehicle
										.GetAvatarUrl() : "");
						extras.putLong("id", vehicle.GetId());
						extras.putString(
								"tipo",
								vehicle.GetType() != null ? vehicle.GetType()
										.name() : "COCHE");

						fragments
								.add((HomeVehicleFragment) Fragment
										.instantiate(
												this,
												HomeVehicleFragment.class
														.getName(), extras));
					}
				}

				if (!isFinishing()) {
					PagerAdapter pagerAdapter = new com.torderia.person2vehicle.adapter.PagerAdapter(
							getSupportFragmentManager(), fragments);
					pager.setAdapter(pagerAdapter);
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							loadData(position);
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});

					int pos = 0;
					int count = 0;

					// The pager opens on the page whose id text equals the current key; with no
					// key or no match it opens on page 0.
					if (DataManager.sharedManager().getCurrentVehicleKey() != null) {
						for (VehicleDto v : myVehicles) {
							if (DataManager.sharedManager()
									.getCurrentVehicleKey() != null
									&& v.GetId()
											.toString()
											.equals(DataManager
													.sharedManager()
													.getCurrentVehicleKey())) {
								pos = count;
							}
							count++;
						}
						pager.setCurrentItem(pos);
						// loadData is called directly, so the header and DataManager are set even
						// when the pager stays on the same page.
						loadData(pos);
					} else {
						pager.setCurrentItem(pos);
						loadData(pos);
					}
				}
			}
		}

		// Runs on every response, not only the last, so the dialog closes after the first answer.
		DialogHelper.dismissProgressDialog(this);
	}

	/**
	 * Compares by reference, not equals, and returns -1 when the item is absent.
	 */
	private static int indexOfSame(List<?> list, Object item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Two-button dialog: the first opens editing of the current vehicle with fromParabrisas set;
	 * the second opens the parabrisas screen without completing the data.
	 */
	private void showDialogParabrisas() {

		Dialogs.newConfirmDialog(
				this,
				"Completa los datos",
				"Para poder ajustar las ofertas a tu veh\u00edculo necesitamos que cargues algunos datos",
				"Editar veh\u00edculo", "Ir al parabrisas", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(RBHomeActivity.this,
								RBMyVehiclesActivity.class);
						i.putExtra("fromParabrisas", true);
						i.putExtra("vehicle_edit", true);

						i.putExtra(
								"vehicle_id",
								DataManager.sharedManager()
										.getCurrentVehicleKey() != null
										&& !DataManager.sharedManager()
												.getCurrentVehicleKey()
												.equalsIgnoreCase("null") ? Long
										.parseLong(DataManager.sharedManager()
												.getCurrentVehicleKey()) : -1L);
						startActivity(i);
						dialog.dismiss();
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(RBHomeActivity.this,
								RBParabrisasActivity.class));
						dialog.dismiss();
					}
				}, true).show();
	}

	/**
	 * Needs fragments and the three lists filled, with pos inside them; the vehicle it stores in
	 * DataManager is what the parabrisas check and the menu's vehicle_id read.
	 */
	public void loadData(int pos) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout wrapperNodesPager = (LinearLayout) findViewById(R.id.panelHomeNodesPager);
		wrapperNodesPager.removeAllViewsInLayout();

		arrHomeNodeCircle = new View[fragments.size()];

		// Indicator dots are drawn only for two or more vehicles; the dot at pos gets the active
		// background.
		if (fragments.size() > 1) {
			for (int i = 0; i < fragments.size(); i++) {

				View panelHomeNodePage = inflater.inflate(
						R.layout.view_perfil_node_page, wrapperNodesPager,
						false);
				panelHomeNodePage
						.setBackgroundResource(i == pos ? R.drawable.perfil_nodes_page_bg_active
								: R.drawable.perfil_nodes_page_bg);
				wrapperNodesPager.addView(panelHomeNodePage);
				arrHomeNodeCircle[i] = panelHomeNodePage;
			}
		}

		inxHomeNodeActive = pos;
		VehicleDto vehicle = myVehicles.get(pos);
		DataManager.sharedManager().setChatVehicleDto(vehicle);
		DataManager.sharedManager().setCurrentVehicleKey(
				String.valueOf(myVehicles.get(pos).GetId()));
		DataManager.sharedManager().setCurrentRegCode(
				myVehicles.get(pos).GetRegCode());
		DataManager.sharedManager().setVehicleDto(myVehicles.get(pos));
		DataManager.sharedManager().setVehicleXtraDto(myVehiclesXtra.get(pos));
		DataManager.sharedManager().setVehiclePrivateDataDto(
				myVehiclesPrivate.get(pos));
		
		// Hidden until onGetPendingCampaignOK reports a count above zero for this vehicle.
		iconParabrisas.setVisibility(View.GONE);
		
		NetUtil.getPendingCampaign(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()), this);

		// The chat badge follows the local database: it is shown when a new chat exists for this
		// vehicle id.
		Chat c = VehwayData.getNewChatByVehicle(AppManager.context, vehicle.GetId()
				.toString());
		if (c != null){
			iconChat.setVisibility(View.VISIBLE);
		}else{
			iconChat.setVisibility(View.GONE);
		}

		int newChats = VehwayData.hasNewGroupChatByVehicle(AppManager.context, vehicle
				.GetId().toString());
		if (newChats != 0){
			iconGrupos.setVisibility(View.VISIBLE);
		}else{
			iconGrupos.setVisibility(View.GONE);
		}

		
		// RegCode
		matricula.setText(vehicle.GetRegCode());

		// Make - Model
		if (myVehiclesXtra.get(inxHomeNodeActive).GetMake() != null
				&& !myVehiclesXtra.get(pos).GetMake().isEmpty()
				&& !myVehiclesXtra.get(pos).GetMake().equals("Marca") &&
				!myVehiclesXtra.get(inxHomeNodeActive).GetMake().equals("null")) {
			modelo.setText(myVehiclesXtra.get(pos).GetMake()
					+ " "
					+ (myVehiclesXtra.get(pos).GetModel() != null
							&& !myVehiclesXtra.get(pos).GetModel()
									.equals("Modelo") ? myVehiclesXtra
							.get(pos).GetModel() : " "));

		} else {
			modelo.setText("");
		}

	}

	@Override
	public void onGetPendingCampaignOK(Integer campaigns) {
		// Only a positive count shows the badge.
		if(campaigns > 0){
			iconParabrisas.setVisibility(View.VISIBLE);
		}else
			iconParabrisas.setVisibility(View.GONE);
		
	}

	@Override
	public void onGetPendingCampaignError(String error) {
		// Also closes the progress dialog in case it is still showing.
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	/**
	 * Full-detail variant of the callback; this screen gets its results through the three-argument
	 * vehicleOk.
	 */
	@Override
	public void vehicleOk(VehicleDto dto, VehicleXtraDto dtoXtra,
			VehiclePrivateDataDto dtoPrivate, UserDto userDto,
			UserXtraDto userXtra, ChatDto chatDto, ContactDto contactDto) {

	}

	@Override
	public void vehicleError(String error) {
		// A failed vehicle is no longer waited for. If the others have all arrived, the pager is
		// built from them.
		vehiclesCount--;
		// With 3 expected and 2 arrived, a third failure drops the count to 2, which equals size
		// 2. The last received trio is then removed and passed back to vehicleOk, which re-adds
		// it, finds 2 == 2 and builds. If every request fails the count reaches 0 and nothing is
		// built.
		if (vehiclesCount != 0 && vehiclesCount == myVehiclesXtra.size()) {
			int last = myVehicles.size() - 1;
			vehicleOk(myVehicles.remove(last), myVehiclesXtra.remove(last),
					myVehiclesPrivate.remove(last));
		}
		DialogHelper.dismissProgressDialog(this);
	}

	/**
	 * The gallery, campaign-list and log callbacks have empty bodies in this screen.
	 */
	@Override
	public void vehicleGalleryOk(
			ArrayList<VehiclePhotoGalleryDto> lVehiclePhotoGalleryDto) {

	}

	@Override
	public void vehicleGalleryError(String error) {

	}

	@Override
	public void onGetCampaignOK(ArrayList<CampaignDto> campaigns) {

	}

	@Override
	public void onGetCampaignError(String error) {

	}

	@Override
	public void onGetLogDiscountOK() {

	}

	@Override
	public void onGetLogDiscountError(String error) {

	}

	@Override
	public void onGetLogDetailsOK() {

	}

	@Override
	public void onGetLogDetailsError(String error) {

	}

	@Override
	public void onGetLogGotoOK() {

	}

	@Override
	public void onGetLogGotoError(String error) {

	}

}
