/*
 * Settings screen with three privacy toggles, rows that open web pages or the blocked-users
 * screen, and the shared sliding menu. Each onResume copies the cached user's three privacy checks
 * into the toggles through showData and then attaches the toggle listeners. A toggle click sends
 * all three current states to NetUtil.putSavePrivacy with this activity as the PrivacyCallback.
 * onSaveChecks then writes the confirmed values back into the user held by DataManager, so the
 * next showData shows them. Sliding-menu items are routed to the same onClick as the rows.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.PrivacyCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.net.NetUtil;

public class RBConfiguracionActivity extends BaseFragmentActivity implements OnClickListener,PrivacyCallback{
	
	/**
	 * The three toggles map in order to UserDto privacy checks 1, 2 and 3, both when loaded in
	 * showData and when sent to putSavePrivacy.
	 */
	private ToggleButton tbMensajes;
	private ToggleButton tbPrivacyUser;
	private ToggleButton tbPrivacyVehicle;
	private LinearLayout faq;
	private LinearLayout privacidad;
	private LinearLayout condiciones;
	private LinearLayout bloqueo;
	private TextView txtprivacidad;
	private TextView txtmensajes;
	private TextView txtidioma;
	private TextView txtbloqueo;
	private TextView txtayuda;
	private TextView txtcondiciones;
	private TextView txtPrivacidadVehiculo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_activity);
		tbMensajes = (ToggleButton) findViewById(R.id.mensajes);
		tbPrivacyUser = (ToggleButton) findViewById(R.id.privacidadUser);
		tbPrivacyVehicle = (ToggleButton) findViewById(R.id.privacidadVehicle);
		faq = (LinearLayout) findViewById(R.id.faq);
		privacidad = (LinearLayout) findViewById(R.id.privacidad);
		condiciones = (LinearLayout) findViewById(R.id.condiciones);
		bloqueo = (LinearLayout) findViewById(R.id.bloqueo);
		
		txtprivacidad = (TextView) findViewById(R.id.txtprivacidad);
		txtmensajes = (TextView) findViewById(R.id.txtmensaje);
		txtidioma = (TextView) findViewById(R.id.txtidioma);
		txtPrivacidadVehiculo=(TextView)findViewById(R.id.txtvehiclePrivacidad);
		txtayuda = (TextView) findViewById(R.id.txtfaq);
		txtcondiciones = (TextView) findViewById(R.id.txtcondiciones);
		txtbloqueo = (TextView) findViewById(R.id.txtbloqueo);
		
		// All seven labels share the static light typeface held by AppManager.
		txtprivacidad.setTypeface(AppManager.light);
		txtmensajes.setTypeface(AppManager.light);
		txtidioma.setTypeface(AppManager.light);
		txtPrivacidadVehiculo.setTypeface(AppManager.light);
		txtayuda.setTypeface(AppManager.light);
		txtbloqueo.setTypeface(AppManager.light);
		txtcondiciones.setTypeface(AppManager.light);
		
		condiciones.setOnClickListener(this);
		faq.setOnClickListener(this);
		bloqueo.setOnClickListener(this);
		privacidad.setOnClickListener(this);
		
		// Passing this as the listener sends the menu items' clicks to onClick below, which is why
		// that switch handles menu_* ids as well as the settings rows.
		AppManager.createSlidingMenu(this, this);
		
	}

/**
 * Each toggle sends the full set of three states, not only its own, so every save carries a
 * complete record; with all three off, clicking the vehicle toggle sends (false, false, true).
 */
private void setListeners(){
	tbMensajes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tbMensajes.setChecked(tbMensajes.isChecked());
			// A ToggleButton flips its own state before its click listener runs, so isChecked()
			// here is already the new value being saved.
			NetUtil.putSavePrivacy(tbMensajes.isChecked(), tbPrivacyUser.isChecked(),tbPrivacyVehicle.isChecked(), RBConfiguracionActivity.this);
			
		}
	});
	
	tbPrivacyUser.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			tbPrivacyUser.setChecked(tbPrivacyUser.isChecked());
			NetUtil.putSavePrivacy(tbMensajes.isChecked(), tbPrivacyUser.isChecked(),tbPrivacyVehicle.isChecked(), RBConfiguracionActivity.this);
			
		}
	});
	
	tbPrivacyVehicle.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			tbPrivacyVehicle.setChecked(tbPrivacyVehicle.isChecked());
			
			NetUtil.putSavePrivacy(tbMensajes.isChecked(), tbPrivacyUser.isChecked(),tbPrivacyVehicle.isChecked(), RBConfiguracionActivity.this);
			
		}
	});
}	
	@Override
	public void onBackPressed() {
		// Back first closes the sliding menu when it exists and is open; only otherwise does it
		// leave this screen.
		if(AppManager.menu != null && AppManager.menu.isMenuShowing()){
			AppManager.menu.toggle();
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The FAQ, terms and privacy rows each open a fixed page with an ACTION_VIEW intent,
		// leaving the choice of app to the system.
		case R.id.faq:
			String url = "http://vehicle-site.example/?page_id=31";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.condiciones:
			String urlCondiciones = "http://vehicle-site.example/?page_id=63";
			Intent j = new Intent(Intent.ACTION_VIEW);
			j.setData(Uri.parse(urlCondiciones));
			startActivity(j);
			break;
		case R.id.privacidad:
			String urlPrivacidad = "http://vehicle-site.example/?page_id=73";
			Intent k = new Intent(Intent.ACTION_VIEW);
			k.setData(Uri.parse(urlPrivacidad));
			startActivity(k);
			
			break;
		case R.id.bloqueo:
			Intent mIntent = new Intent(this,RBUsuariosBloqueadosActivity.class);
			startActivity(mIntent);
			break;
		// Home simply finishes, returning to whatever activity lies beneath in the back stack.
		case R.id.menu_inicio:
			finish();
			break;

		// Menu destinations close the menu, start their target and finish this screen; menu_grupos
		// is the only one that starts its target without finishing.
		case R.id.menu_perfil:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBPerfilActivity.class));
			finish();
			break;

		case R.id.menu_misvehiculos:
			AppManager.menu.toggle();
			
			final Intent intent = new Intent(this, RBMyVehiclesActivity.class);
			intent.putExtra("vehicle_edit", true);
			
			// vehicle_id is the current vehicle key parsed as a long, or -1 when the key is null
			// or the text "null" in any case; key "42" gives 42, "NULL" gives -1.
			intent.putExtra("vehicle_id", (DataManager.sharedManager().getCurrentVehicleKey() != null
					&& !DataManager.sharedManager().getCurrentVehicleKey().equalsIgnoreCase("null") ? Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()) : -1L));
			startActivity(intent);
			finish();
			break;

		case R.id.menu_contactos:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBContactosActivity.class));
			finish();
			break;

		case R.id.menu_grupos:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBMisGruposActivity.class));
			break;

		case R.id.menu_compartir:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBShareActivity.class));
			finish();
			break;

		// This screen is already settings, so only the menu needs closing.
		case R.id.menu_configuracion:
			AppManager.menu.toggle();
			break;

		case R.id.menu_puntuanos:
			Intent googleplay = new Intent(Intent.ACTION_VIEW);
			googleplay.setData(Uri.parse("market://details?id=com.torderia.person2vehicle"));
			// The store link needs an app that handles the market scheme, so a missing handler is
			// caught and logged instead of ending the activity.
			try {
				startActivity(googleplay);
			} catch (ActivityNotFoundException e) {
				Log.w("RBConfiguracionActivity", "No app can open the store link", e);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * AppManager.menu must already exist here, since unlike onBackPressed this has no null check.
	 */
	public void onClickMenuButton(View v) {
		AppManager.menu.toggle();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// showData runs before setListeners on every resume, so the toggles reflect the cached
		// user each time the screen returns.
		showData();
		setListeners();
	}
	
	private void showData(){
		
		if(DataManager.sharedManager().getUserDto() != null){
			tbMensajes.setChecked(DataManager.sharedManager().getUserDto().get_PrivacyCheck1());
			tbPrivacyUser.setChecked(DataManager.sharedManager().getUserDto().get_PrivacyCheck2());
			// Check 3 is read as a possibly null Boolean and treated as off when null; with no
			// cached user the toggles keep their current state.
			tbPrivacyVehicle.setChecked(DataManager.sharedManager().getUserDto().get_PrivacyCheck3()!=null ? DataManager.sharedManager().getUserDto().get_PrivacyCheck3() : false);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Only the save-success callback is used by this screen; the other PrivacyCallback methods
	 * have empty bodies.
	 */
	@Override
	public void onGetChecks(boolean[] privacyChecks) {}
	@Override
	public void onGetChecksError(String msj) {}
	@Override
	public void onSaveChecksError(String msj) {}
	@Override
	public void onSaveChecks(boolean check1, boolean check2, boolean check3) {
	// With no cached user there is nothing to update and the server result is dropped.
	UserDto user = DataManager.sharedManager().getUserDto();
	if (user == null) {
		return;
	}
	user.set_PrivacyCheck1(check1);
	user.set_PrivacyCheck2(check2);
	user.set_PrivacyCheck3(check3);
	DataManager.sharedManager().setUserDto(user);
		
	}
	
}
