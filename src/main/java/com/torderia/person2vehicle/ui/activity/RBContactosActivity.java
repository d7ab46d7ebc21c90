/*
 * Contacts list screen in two modes chosen by the isAddMember extra. In browsing mode a tap opens
 * the contact's vehicle profile and a long press offers delete or view; in picking mode a tap
 * returns the contact's vehicle key to the caller and finishes. Each onResume empties the adapter
 * and calls NetUtil.getAllContacts with this activity as ContactsCallback. onGetAllContactsOK
 * sorts the result and builds a new adapter, which the search field then filters as the text
 * changes. A successful delete triggers the same full reload.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.RBContactListAdapter;
import com.torderia.person2vehicle.callback.ContactsCallback;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RBContactosActivity extends BaseFragmentActivity implements ContactsCallback {

	private EditText textBuscar;
	private RBContactListAdapter adapter;
	private ListView listaContactos;
	private TextView empty;
	private ProgressBar progress;
	private ImageView logoVehway;
	private TextView titleInvitar;
	/**
	 * Defaults to false, so without the extra the screen opens in browsing mode.
	 */
	private Boolean isAddMember= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean gives false when the key is absent from the extras.
			isAddMember = extras.getBoolean("isAddMember");
		}
		
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto Regular.TTF");

		textBuscar = (EditText) findViewById(R.id.et_buscar_contacto);
		textBuscar.setTypeface(tf);
		
		textBuscar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// adapter stays null until the first successful load, so text typed before then is
				// not filtered.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listaContactos = (ListView) findViewById(R.id.lv_contactos);
		empty = (TextView) this.findViewById(R.id.empty);
		progress = (ProgressBar) findViewById(R.id.loading);
		titleInvitar = (TextView) findViewById(R.id.titleInvitar);
		logoVehway = (ImageView) findViewById(R.id.logoVehway);
		
		// The delete/see context menu is registered only in browsing mode, so a long press has no
		// menu while picking.
		if(!isAddMember){
			logoVehway.setVisibility(View.VISIBLE);
			titleInvitar.setVisibility(View.GONE);
			registerForContextMenu(listaContactos);
			
		}else{
			logoVehway.setVisibility(View.GONE);
			titleInvitar.setVisibility(View.VISIBLE);
		}
		
		listaContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> listContactos, View v, int i,
					long arg) {
				
				// The tapped contact's vehicle key is what both modes pass on, under the same
				// "VehicleId" extra name.
				Long vehicleId = ((ContactDto)listaContactos.getItemAtPosition(i)).get_VehicleContactKey();
				if(!isAddMember){
					Intent irFullProfile = new Intent(RBContactosActivity.this, RBVehicleFullProfileActivity.class);
					irFullProfile.putExtra("VehicleId", vehicleId);
					// CLEAR_TOP reuses a profile activity already in the task, removing the
					// activities above it, rather than stacking a second one.
					irFullProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(irFullProfile);
				}else{
					// Picking a contact to add: hand the vehicle back to the caller
					Intent resultIntent = new Intent();
					resultIntent.putExtra("VehicleId", vehicleId);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
		
				
			}
	
		});
	}

	public void btnBack(View view) {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Clearing before each reload keeps old rows from showing behind the spinner;
			// onGetAllContactsOK replaces the adapter with a new one.
			adapter.deleteItems();
			adapter.notifyDataSetChanged();
		}
		progress.setVisibility(View.VISIBLE);
		NetUtil.getAllContacts(RBContactosActivity.this);
	}

	@Override
	public void onGetAllContactsOK(ArrayList<ContactDto> contactDtoArray) {
		progress.setVisibility(View.GONE);
		// A null or empty result shows the empty label and leaves the earlier adapter, already
		// emptied before the request, in place.
		if (contactDtoArray != null && contactDtoArray.size() > 0) {
			// Contacts are keyed by registration code, or by license plate when the code is null
			// or empty, and compared ignoring case; code "b12" and plate "A9" sort as "A9", "b12".
			Collections.sort(contactDtoArray, new Comparator<ContactDto>() {
				@Override
				public int compare(ContactDto object1, ContactDto object2) {
					String reg1;
					if (!TextUtils.isEmpty(object1.get_VehicleContact().GetRegCode()))
						reg1 = object1.get_VehicleContact().GetRegCode();
					else
						reg1 = object1.get_VehicleContact().GetRegLicensePlate();

					return reg1.compareToIgnoreCase((!TextUtils.isEmpty(object2.get_VehicleContact().GetRegCode()) ? object2.get_VehicleContact().GetRegCode() : object2.get_VehicleContact().GetRegLicensePlate()));
				}
			});
			
			adapter = new RBContactListAdapter(RBContactosActivity.this, contactDtoArray);
			listaContactos.setAdapter(adapter);
			
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDeleteContactOK() {
		// Rather than removing one row, the whole list is cleared and fetched again; adapter is
		// non-null here because a delete is only offered on a row of a loaded list.
		progress.setVisibility(View.VISIBLE);
		adapter.deleteItems();
		adapter.notifyDataSetChanged();
		NetUtil.getAllContacts(RBContactosActivity.this);
	}

	@Override
	public void onGetAllContactsError(String msgError) {
		progress.setVisibility(View.GONE);
		DialogHelper.showErrorDialog(RBContactosActivity.this, msgError);
	}

	/**
	 * This screen never requests contact creation, so both create callbacks are empty.
	 */
	@Override
	public void onCreateContactError(String msgError) {
	}

	@Override
	public void onDeleteContactError(String msgError) {
		progress.setVisibility(View.GONE);
		DialogHelper.showErrorDialog(RBContactosActivity.this, msgError);
	}

	
	@Override
	public void onCreateContactOK(ContactDto contactDto) {}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		// The delete and see items are inflated only for the contacts list view.
		if (v.getId() == R.id.lv_contactos) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_list, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the long-pressed row, used to look up the contact for either action.
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

	    switch (item.getItemId()) {
		    case R.id.delete:
		    	ContactDto c = (ContactDto)listaContactos.getItemAtPosition(info.position);
		        // The spinner is not shown here; onDeleteContactOK shows it when it starts the
		        // reload.
		        NetUtil.deleteContact(this,c.get_ContactId());
		        return true;	    	
		    case R.id.see:
		    	Long vehicleId = ((ContactDto)listaContactos.getItemAtPosition(info.position)).get_VehicleContactKey();
				// Same navigation as a tap in browsing mode.
				Intent irFullProfile = new Intent(RBContactosActivity.this, RBVehicleFullProfileActivity.class);
				irFullProfile.putExtra("VehicleId", vehicleId);
				irFullProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(irFullProfile);    
        	
		        return true;
		    default:
		        return super.onContextItemSelected(item);
	    }
	}
}
