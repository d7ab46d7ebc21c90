/*
 * Shows one vehicle's full profile with its owner's details, and lets the viewer open a chat, add
 * or remove the owner as a contact, and report or block them. Each onResume shows a progress
 * dialog and asks NetUtil for the full profile of either the id given through setVehicleId or the
 * vehicle held by DataManager. vehicleOk then stores the returned DTOs, sets the contact button,
 * requests the photo gallery and fills the first pager page. The contact, report and block
 * handlers expect userDto and vehicleDto to have been set by that call. Network failures go to the
 * hosting BaseFragmentActivity, and contact, block and abuse results come back through the
 * callback methods at the end.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.PerfilPageAdapter;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.callback.ContactsCallback;
import com.torderia.person2vehicle.callback.ProfileUserCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.db.Chat;
import com.torderia.person2vehicle.db.Messages;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.Utils;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;
import com.torderia.person2vehicle.ui.activity.FullScreenImageActivity;
import com.torderia.person2vehicle.ui.activity.RBAbuseActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements four callback interfaces so that each NetUtil request can report straight back to
 * this fragment.
 */
public class RBVehicleFullProfileFragment extends Fragment implements VehicleDataCallback, ProfileUserCallback, ContactsCallback, AbuseCallback {
	
	private final static String TAG = RBVehicleFullProfileFragment.class.getSimpleName();
	
	/**
	 * These four fields are set together by the seven-argument vehicleOk and hold the profile
	 * currently on screen.
	 */
	private VehicleDto vehicleDto;
	private UserDto userDto;
	private ChatDto chatDto;
	private ContactDto contactDto;
	
	/**
	 * Supplies the make, model and version text shown on the data page.
	 */
	private VehicleXtraDto vehicleXtraDto;
	@SuppressWarnings("unused")
	private UserXtraDto userXtraDto;
	
	private ViewPager pager;
	private PerfilPageAdapter adapter;
	private TextView tvUserName;
	private TextView tvEmail;
	private TextView tvPhoneNumber;
	private TextView tvRegCode;
	private TextView tvCarModel;
	private TextView tvCarVersion;
	private TextView tvBtCont;
    private TextView tvBtChat;
	private RelativeLayout userImage;
	private ImageView ivAvatar;
	private ImageView ivEmail;
	private ImageView ivPhone;
	private LinearLayout btComm;
	private LinearLayout bAddContact;
	
	/**
	 * Photo URLs from vehicleGalleryOk; the list is created on the first non-null result and new
	 * URLs are appended to it.
	 */
	private ArrayList<String> gallery;
	
	/**
	 * Set to true by vehicleOk and userProfileOk, and to false by the error callbacks and
	 * onDestroyView; the chat button does nothing while it is false.
	 */
	private boolean vehicleLoaded = false;
	private ImageView backImage;
	private ImageView backImageMask;
	private LinearLayout blueMask;
	/**
	 * The two pager pages: v1 holds the owner and vehicle data, v2 the vehicle image.
	 */
	private FrameLayout v1;
	private FrameLayout v2;
	/**
	 * The host activity, set in onAttach; it receives the network failure callbacks and is used as
	 * the context for dialogs.
	 */
	private BaseFragmentActivity bfa;
	private LinearLayout btnAbuse;
	/**
	 * Stays null until vehicleOk runs; from then on it is true exactly when contactDto is
	 * non-null.
	 */
	private Boolean isContactAdded;
	/**
	 * The dialog opened from the context menu; it is kept in a field so the confirm and cancel
	 * listeners can close it.
	 */
	private AlertDialog alert = null;
	/**
	 * -1L means no explicit id was given, so onResume falls back to the vehicle held by
	 * DataManager.
	 */
	private Long vehicleId = -1L;
	private String alias = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that is not a BaseFragmentActivity fails the cast, and the exception is
			// rethrown with the activity's description added to the message.
			bfa = (BaseFragmentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ListItemSelectedListener in Activity");
		}
	}

	/**
	 * Each failure callback below passes the error on to the host activity; the null check covers
	 * a response that arrives before onAttach has set bfa.
	 */
	@Override
	public void onFailure404(int errors) {
		if (this.bfa != null) { 
			this.bfa.onFailure404(errors);
		}
	}

	@Override
	public void onFailure401(int errors) {
		if (this.bfa != null) this.bfa.onFailure401(errors);
	}

	@Override
	public void onFailure50x(int errors) {
		if (this.bfa != null) this.bfa.onFailure50x(errors);
	}

	@Override
	public void onFailureUnknown(Throwable error) {
		if (this.bfa != null) this.bfa.onFailureUnknown(error);
	}

	@Override
	public void onCantResolveHost(int message) {
		if (this.bfa != null) this.bfa.onCantResolveHost(message);
	}

	@Override
	public void onTimeout(int errors) {
		if (this.bfa != null) this.bfa.onTimeout(errors);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is dismissed by vehicleOk or vehicleError once the request below answers.
		DialogHelper.showProgressDialog(RBVehicleFullProfileFragment.this.getActivity(), getString(R.string.loading), getString(R.string.loading), false);
		// An id from setVehicleId takes priority over DataManager's current vehicle.
		if (this.vehicleId != -1L){
			// The profile is requested on every resume, so coming back from the chat or abuse
			// screens reloads it.
			NetUtil.getFullVehicleProfile(this.vehicleId, RBVehicleFullProfileFragment.this);
		} else if (DataManager.sharedManager().getVehicleDto() != null){
			VehicleDto vehicleDto = DataManager.sharedManager().getVehicleDto();
			NetUtil.getFullVehicleProfile(vehicleDto.GetId(), RBVehicleFullProfileFragment.this);
		}
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Takes effect only if it is called before the next onResume, which reads the id.
	 */
	public void setVehicleId(Long vehicleId){
		this.vehicleId = vehicleId;
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		Log.d(TAG,"onDestroyView");
	    // A recreated view keeps the chat button inactive until the next vehicleOk.
	    this.vehicleLoaded = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_vehicle_full_profile_fragment,container, false);
		
		pager = (ViewPager) v.findViewById(R.id.viewpager);
		btComm = (LinearLayout) v.findViewById(R.id.btn_chat);
		bAddContact = (LinearLayout) v.findViewById(R.id.btn_aniadir_contacto);
		tvBtCont = (TextView) v.findViewById(R.id.btn_contacto_text);
        tvBtChat = (TextView) v.findViewById(R.id.btn_chat_text);
		backImage = (ImageView) v.findViewById(R.id.layout_perfil);
		backImageMask = (ImageView) v.findViewById(R.id.layout_perfil_mask);
		blueMask = (LinearLayout) v.findViewById(R.id.blue_mask);
		btnAbuse = (LinearLayout) v.findViewById(R.id.btn_abuse);
		
		tvBtCont.setTypeface(AppManager.regular);
        tvBtChat.setTypeface(AppManager.regular);
		
		btComm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Chat opens only after a profile has loaded and only when the vehicle has an id.
				if(vehicleLoaded && vehicleDto.GetId() != null){
					Intent intent = new Intent(getActivity(), RBCommunicationActivity.class);
					// CLEAR_TOP reuses an existing communication activity in the task and removes
					// the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                
					intent.putExtra("vehicle_id", vehicleDto.GetId()); 
					intent.putExtra("notification", 2); 
					
					// The chat key is picked in this order: the server chat id as a string;
					// otherwise the key of a locally stored chat, with its last message date as
					// the timestamp (or "-1" if that message is missing); otherwise "new_chat"
					// with timestamp "-1".
					if (chatDto != null) {
						Log.d(TAG, "loading chat number " + chatDto.get_ChatId());
						intent.putExtra("chat_key", ""+chatDto.get_ChatId());
					}
					else {
						// The local lookup uses the profile vehicle's id and DataManager's chat
						// vehicle id, both turned into strings.
						Chat c = VehwayData.getChatByUserVehicleKeyAndVehicleKey(AppManager.context, 
								vehicleDto.GetId().toString(), DataManager.sharedManager().getChatVehicleDto().GetId().toString());
	
						if (c != null) {
							intent.putExtra("chat_key", c.get_chatKey());
							Messages m = VehwayData.getMessageLogById(AppManager.context, c.get_messageLogId());
							if (m != null) {
								intent.putExtra("timestamp", m.get_date());
							}
							else intent.putExtra("timestamp", "-1");
						}
						else {
							intent.putExtra("chat_key", "new_chat");
							intent.putExtra("timestamp", "-1");
						}
					}
					
					startActivity(intent);
				}
			}
		});
		
		bAddContact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the contact state. When it is not added, a ContactDto linking the
				// current user to this owner and vehicle is posted; when it is added, the stored
				// contact is deleted by id. The button changes only in the OK callbacks.
				if (!isContactAdded) {
					ContactDto contact = new ContactDto();
					contact.set_UserContactKey(userDto.get_UserId());
					contact.set_UserKey(DataManager.sharedManager().getUserDto().get_UserId());
					contact.set_VehicleContactKey(vehicleDto.GetId());
					NetUtil.postCreateContact(contact, RBVehicleFullProfileFragment.this);
				}
				else NetUtil.deleteContact(RBVehicleFullProfileFragment.this, contactDto.get_ContactId());
			}
		});
		
		this.btnAbuse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A plain tap opens the same menu that registerForContextMenu attaches to a long
				// press.
				RBVehicleFullProfileFragment.this.getActivity().openContextMenu(RBVehicleFullProfileFragment.this.btnAbuse);
			}
		});
		// Registration is what makes onCreateContextMenu run for the abuse button.
		registerForContextMenu(this.btnAbuse);
		
		initializePager();
		return v;
	}
	
	
	/**
	 * Builds a two-page pager. Page 0 is the data view and page 1 the image view, and page changes
	 * switch which background overlay is visible.
	 */
	private void initializePager() {
		
		adapter = new PerfilPageAdapter();
		pager.setAdapter(adapter);
		// A limit of 2 keeps both pages alive, so v1's views stay valid while page 1 is shown.
		pager.setOffscreenPageLimit(2);
		
		adapter.getCount();
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On page 1 the sharp image mask is shown and the blue overlay is hidden, so the
				// vehicle photo shows unblurred. Any other page shows the blue overlay over the
				// blurred background.
				if (position == 1) {
					backImageMask.setVisibility(View.VISIBLE);
					blueMask.setVisibility(View.GONE);
				}
				else {
					backImageMask.setVisibility(View.GONE);
					blueMask.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		// Clears any views already attached to the pager before the two pages are added.
		pager.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The pages are inflated with no parent because the adapter adds them to the pager itself.
		v1 = (FrameLayout) inflater.inflate(R.layout.new_vehicle_full_profile_data, null);
		v2 = (FrameLayout) inflater.inflate(R.layout.new_vehicle_full_profile_image, null);

		// The index passed to addView sets the page order that onPageSelected relies on.
		adapter.addView(v1, 0);
		adapter.addView(v2, 1);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Looks up the views in v1 on every call, so initializePager must have run first. It is called
	 * from vehicleOk once the DTO fields are set.
	 */
	public void updateLayoutPerfilPageInfo() {
		ivPhone = (ImageView) v1.findViewById(R.id.phoneImg);
		ivEmail = (ImageView) v1.findViewById(R.id.mailImg);
		ivAvatar = (ImageView) v1.findViewById(R.id.iv_avatar);
		tvUserName = (TextView) v1.findViewById(R.id.userName);
		tvRegCode = (TextView) v1.findViewById(R.id.regCode);
		tvCarModel = (TextView) v1.findViewById(R.id.car_model);
		tvCarVersion = (TextView) v1.findViewById(R.id.car_especifications);
		tvPhoneNumber = (TextView) v1.findViewById(R.id.phonenumber);
		tvEmail = (TextView) v1.findViewById(R.id.email);
		userImage = (RelativeLayout) v1.findViewById(R.id.relativeLayoutProfileImage);
		
		tvUserName.setTypeface(AppManager.bold);
		tvRegCode.setTypeface(AppManager.regular);
		tvCarVersion.setTypeface(AppManager.light);
		tvCarModel.setTypeface(AppManager.regular);
		tvEmail.setTypeface(AppManager.regular);
		tvPhoneNumber.setTypeface(AppManager.regular);
		
		userImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(userDto != null && userDto.get_AvatarUrl()!=null &&
						!userDto.get_AvatarUrl().isEmpty()){
					Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
					intent.putExtra("image", userDto.get_AvatarUrl());
					startActivity(intent);
				}
				
			}
		});

		// The owner fields are filled only when userDto is present. The email and phone rows, each
		// with its icon, are hidden when there is nothing to show.
		if (userDto != null) {
			if (userDto.get_AvatarUrl() != null && !userDto.get_AvatarUrl().equals("")) {
				ImageLoader.getInstance().displayImage(userDto.get_AvatarUrl(), ivAvatar, GraphicsUtil.getOptionsUserDefault());
			}
			if (userDto.get_Alias() != null) tvUserName.setText(userDto.get_Alias());
			if (userDto.get_Email() != null && !userDto.get_Email().isEmpty()) {
				tvEmail.setVisibility(View.VISIBLE);
				ivEmail.setVisibility(View.VISIBLE);
				tvEmail.setText(userDto.get_Email());
			}
			else {
				tvEmail.setVisibility(View.GONE);
				ivEmail.setVisibility(View.GONE);
			}
			if (userDto.get_Phones() != null && !userDto.get_Phones().isEmpty()) {
				tvPhoneNumber.setVisibility(View.VISIBLE);
				ivPhone.setVisibility(View.VISIBLE);
				// Only the first phone in the list is displayed.
				tvPhoneNumber.setText(((Phone) userDto.get_Phones().get(0)).getNumber());
			}
			else {
				tvPhoneNumber.setVisibility(View.GONE);
				ivPhone.setVisibility(View.GONE);
			}
			// The header task downloads the vehicle's avatar, not the user's, and is started only
			// inside this branch.
			GetBackImageTask giat = new GetBackImageTask();
			giat.execute((String) vehicleDto.GetAvatarUrl());
		}
		
		// vehicleDto.GetRegCode() must be non-null here, because isEmpty is called on it directly.
		if (vehicleDto != null && !vehicleDto.GetRegCode().isEmpty()) {
			tvRegCode.setText(vehicleDto.GetRegCode());
		}
		
		if (vehicleXtraDto != null) {
			// Joins make and model with a space; for example, make "Foo" and model "Bar" give "Foo
			// Bar". The text is set only when the model is non-null.
			if (vehicleXtraDto.GetModel() != null) tvCarModel.setText(vehicleXtraDto.get_Make()+" "+vehicleXtraDto.GetModel());
			if (vehicleXtraDto.GetVersion() != null) tvCarVersion.setText(vehicleXtraDto.GetVersion());
		}

	}
	
	/**
	 * Sets the label and background from isContactAdded; it runs after each change to that flag.
	 */
	public void populateContactButton(){
		if (this.isContactAdded) {
			this.tvBtCont.setText("CONTACTO AÑADIDO");
			this.bAddContact.setBackgroundResource(R.drawable.btn_perfil_aniadir_contacto_added_selector);
		}else {
			this.tvBtCont.setText("AÑADIR CONTACTO");
			this.bAddContact.setBackgroundResource(R.drawable.btn_perfil_aniadir_contacto_selector);
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG,"onActivityCreated");
	}

	/**
	 * Main profile result. It stores every DTO except the private data, derives isContactAdded,
	 * then requests the gallery before filling the layout, so the gallery arrives later through
	 * vehicleGalleryOk.
	 */
	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto, VehiclePrivateDataDto vehiclePrivateDataDto, UserDto userDto, UserXtraDto userXtraDto, ChatDto chatDto, ContactDto contactDto) {
		DialogHelper.dismissProgressDialog(this.getActivity());
		Log.d(TAG,"vehicleOk");
		this.vehicleLoaded = true;
		this.chatDto = chatDto;
		this.vehicleDto = vehicleDto;
		this.userDto = userDto;
		this.userXtraDto = userXtraDto;
		this.vehicleXtraDto = vehicleXtraDto;
		this.contactDto = contactDto;
		// A non-null contactDto from the server means the owner is already a contact.
		this.isContactAdded = contactDto != null ? true : false;
		this.populateContactButton();
		NetUtil.getVehicleGallery(this.vehicleDto.GetId(), this);
		this.updateLayoutPerfilPageInfo();
	}

	@Override
	public void vehicleError(String strErrorMessage) {
		DialogHelper.dismissProgressDialog(this.getActivity());
		this.vehicleLoaded = false;
		DialogHelper.showErrorDialog(this.getActivity(), strErrorMessage);
	}
	
	/**
	 * Appends each photo URL in list order; a null list leaves gallery untouched.
	 */
	@Override
	public void vehicleGalleryOk(ArrayList<VehiclePhotoGalleryDto> lVehiclePhotoGalleryDto) {
		if (null != lVehiclePhotoGalleryDto) {
			if (null == gallery) gallery = new ArrayList<String>();
			for (int i = 0; i<  lVehiclePhotoGalleryDto.size(); i++) {
				this.gallery.add(lVehiclePhotoGalleryDto.get(i).GetUrl());
			}
		}
	}

	@Override
	public void vehicleGalleryError(String strErrorMessage) {
		DialogHelper.showErrorDialog(this.getActivity(), strErrorMessage);
	}

	/**
	 * The three-argument overload does nothing here; the profile request is answered through the
	 * seven-argument form.
	 */
	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vehiclePrivateDataDto) {
	}

	@Override
	public void userProfileOk(UserDto userDto, UserXtraDto userXtraDto) {
		// Updates the views only while the fragment is attached, and only when both DTOs are
		// non-null; then it refreshes just the avatar and the name.
		if(isAdded()){
			this.vehicleLoaded = true;
			if (userDto != null && userXtraDto != null){
				this.userDto = userDto;
				if (userDto.get_AvatarUrl() != null && !userDto.get_AvatarUrl().equals("")) {
					ImageLoader.getInstance().displayImage(userDto.get_AvatarUrl(), ivAvatar, GraphicsUtil.getOptionsUserDefault());
				}
				if (userDto.get_Alias() != null) tvUserName.setText(userDto.get_Alias());
			}
		}
	}

	@Override
	public void userProfileError(String strErrorMessage) {
		this.vehicleLoaded = false;
		DialogHelper.showErrorDialog(this.getActivity(), strErrorMessage);
	}
	
	// Downloads the vehicle avatar and shows it blurred as the header background
	private class GetBackImageTask extends AsyncTask<Object, Integer, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			// The single parameter is the image URL as a string.
			String urldisplay = (String) params[0];
			Bitmap mIcon11 = null;
			InputStream in = null;
			// Any failure while opening or decoding leaves the result null, which onPostExecute
			// treats as having no image.
			try {
				in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			return mIcon11;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object response) {
			if (response != null) {
				// Skips the update if the fragment has been detached while the download ran.
				if(RBVehicleFullProfileFragment.this.getActivity() != null){
					// The background gets a copy blurred with radius 10, and the mask gets the
					// sharp bitmap shown on the image page.
					RBVehicleFullProfileFragment.this.backImage.setImageDrawable(new BitmapDrawable(getResources(), Utils.fastblur((Bitmap) response, 10)));
					RBVehicleFullProfileFragment.this.backImageMask.setImageBitmap((Bitmap) response);
				}
			}else {
				// With no bitmap, both views fall back to the plain background color.
				if(RBVehicleFullProfileFragment.this.getActivity() != null){
					RBVehicleFullProfileFragment.this.backImage.setBackgroundColor(getActivity().getResources().getColor(R.color.background));
					RBVehicleFullProfileFragment.this.backImageMask.setBackgroundColor(getActivity().getResources().getColor(R.color.background));
				}
			}
		}
	}

	@Override
	public void onGetAllContactsOK(ArrayList<ContactDto> contacts) {
		
	}

	@Override
	public void onGetAllContactsError(String errorMessage) {

	}

	@Override
	public void onCreateContactOK(ContactDto contactDto) {
		// Skips the dialog and state change if the host activity is closing. On success it stores
		// the new contact so a later tap can delete it by id.
		if (!bfa.isFinishing()) {
			DialogHelper.showTextDialog(bfa, getString(R.string.add_contact), getString(R.string.contact_added));
			this.contactDto = contactDto;
			this.isContactAdded = true;
			this.populateContactButton();
		}
	}

	@Override
	public void onDeleteContactOK() {
		// Clearing contactDto and the flag returns the button to its add state.
		if (!bfa.isFinishing()) {
			DialogHelper.showTextDialog(bfa, getString(R.string.add_contact), getString(R.string.contact_deleted));
			this.contactDto = null;
			this.isContactAdded = false;
			this.populateContactButton();
		}
	}

	@Override
	public void onCreateContactError(String errorMessage) {

	}

	@Override
	public void onDeleteContactError(String errorMessage) {

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the abuse button gets the abuse menu, which holds the report and block items.
		if (v.getId() == this.btnAbuse.getId()) {
	           MenuInflater inflater = this.getActivity().getMenuInflater();
	           inflater.inflate(R.menu.menu_abuse, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each selection inflates a fresh dialog view, and the confirm and cancel listeners are
		// bound inside whichever branch matches.
		boolean value;
		
		View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
		TextView tv_message = (TextView) dialogview.findViewById(R.id.dialog_text);
		TextView tv_title = (TextView) dialogview.findViewById(R.id.dialog_title);
		Button confirm = (Button) dialogview.findViewById(R.id.dialog_confirm_button);
		Button cancel = (Button) dialogview.findViewById(R.id.dialog_cancel_button);
		LinearLayout layout = (LinearLayout) dialogview.findViewById(R.id.dialog_layout_buttons);
		
		
		switch (item.getItemId()) {
		case R.id.denunciar:
			layout.setVisibility(View.VISIBLE);
			tv_title.setText("Vehway");
			tv_message.setText(getString(R.string.confirma_denunciar));
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setCancelable(false);
			// Kept in the field so the button listeners, created after this point, can cancel the
			// same dialog.
			alert = alertDialogBuilder.create();
			alert.setView(dialogview, 0, 0, 0, 0);
			alert.show();
		// Confirming a report opens RBAbuseActivity with the owner's user id as blockedUserKey,
		// using request code 1.
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RBAbuseActivity.class);
				intent.putExtra("blockedUserKey", userDto.get_UserId());
				startActivityForResult(intent, 1);
				alert.cancel();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.cancel();
			}
		});
			value = true;
			break;
		case R.id.bloquear:
			layout.setVisibility(View.VISIBLE);
			tv_title.setText("Vehway");
			tv_message.setText(getString(R.string.confirma_bloquear));
			AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
			alertDialogBuilder2.setCancelable(false);
			alert = alertDialogBuilder2.create();
			alert.setView(dialogview, 0, 0, 0, 0);
			alert.show();
		// Confirming a block shows a progress dialog and posts a UserBlockDto with the owner as
		// the blocked user and the current user as the blocker. onBlockOK or onBlockError
		// dismisses the dialog.
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogHelper.showProgressDialog(bfa, getString(R.string.loading), getString(R.string.loading));
				UserBlockDto blockUser = new UserBlockDto();
				blockUser.set_BlockedUserKey(userDto.get_UserId());
				blockUser.set_UserKey(DataManager.sharedManager().getUserDto().get_UserId());
				NetUtil.postBlockUser(blockUser, RBVehicleFullProfileFragment.this);
				alert.cancel();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.cancel();
			}
		});
			value = true;
			break;
		default:
			// Items other than report and block are handled by the superclass.
			value = super.onContextItemSelected(item);
			break;
		}
		return value;
	}

	@Override
	public void onBlockOK() {
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(getActivity(), getString(R.string.user_blocked), 0).show();
		DialogHelper.dismissProgressDialog(getActivity());
	}

	@Override
	public void onBlockError(String errorMessage) {
		DialogHelper.dismissProgressDialog(getActivity());
		DialogHelper.showErrorDialog(getActivity(), errorMessage);
	}

	@Override
	public void onUnblockOK() {
	}

	@Override
	public void onUnblockError(String errorMessage) {
	}

	@Override
	public void onBlockedUserListOK(ArrayList<UserBlockDto> users) {}

	@Override
	public void onBlockedUserListError(String errorMessage) {}

	@Override
	public void onReportAbuseOK() {
		// Shows the completion toast and closes any progress dialog still open for the report.
		Toast.makeText(getActivity(), getString(R.string.denuncia_completa), 0).show();
		DialogHelper.dismissProgressDialog(getActivity());
	}

	@Override
	public void onReportAbuseError(String errorMessage) {
		DialogHelper.dismissProgressDialog(getActivity());
		DialogHelper.showErrorDialog(getActivity(), errorMessage);
	}
}
