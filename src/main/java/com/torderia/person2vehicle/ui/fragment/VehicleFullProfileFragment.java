/*
 * Shows either a vehicle's full profile or, when an alias is set, one user's profile alone, and
 * receives the network callbacks for both requests. onResume chooses the request: with no alias it
 * asks NetUtil for the full profile of the vehicle held by DataManager, otherwise for the profile
 * of that alias. vehicleOk fills the plate, images, vehicle text and user text, keeps the vehicle
 * and chat, and then requests the gallery, whose URLs vehicleGalleryOk copies into the list the
 * gallery button opens. vehicleLoaded is set by the success callbacks and cleared by the error
 * callbacks and onDestroyView, and it gates the communication button. Network failures are passed
 * on to the host activity.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.AppConstants;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.callback.ProfileUserCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.constant.Gender;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VehicleFullProfileFragment extends Fragment implements VehicleDataCallback, ChatCallback, ProfileUserCallback{
	private static final String TAG = VehicleFullProfileFragment.class
			.getSimpleName();
	
	/**
	 * Host activity, set in onAttach; the failure callbacks forward to it and the add-contact
	 * dialog uses it. It is null only before the first attach.
	 */
	private BaseFragmentActivity bfa; 

	private ImageView ivAvatar;
	private TextView tvPlateDetail;
	private ImageView ivBackground;
	private ImageView ivLogoMaker;
	private TextView tvUserData;
	private TextView tvExtraData;
	/**
	 * Chat returned with the last vehicle profile; when it is null the communication button starts
	 * a new chat instead.
	 */
	private ChatDto chatDto;
	private Button btComm;
	private Button bGallery;
	private Button bAddContact;
	/**
	 * Vehicle from the last vehicleOk; its id is used for the gallery request and the chat screen.
	 */
	private VehicleDto vehicleDto;
	/**
	 * Photo URLs handed to the gallery dialog; created in onCreateView and refilled by
	 * vehicleGalleryOk.
	 */
	private ArrayList<String> gallery;
	private LinearLayout llButtons;
	private LinearLayout llVehicleData;

	/**
	 * True only between a successful profile callback and the next error or view destruction; the
	 * communication button ignores clicks while it is false.
	 */
	private boolean vehicleLoaded = false;
	/**
	 * When non-null, the fragment loads and shows only this user's profile instead of a vehicle.
	 */
	private String alias = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that is not a BaseFragmentActivity makes the cast fail, and the exception is
			// rethrown with the host's name, so this fragment can only be attached to that
			// activity type.
			bfa = (BaseFragmentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ListItemSelectedListener in Activity");
		}
	}
	
	@Override
	public void onFailure404(int exceptionCode) {
		// Each failure callback follows the same pattern: it forwards the code or error to the
		// host activity, and the null check skips forwarding if the callback arrives before the
		// first attach.
		if(bfa != null) {
			bfa.onFailure404(exceptionCode);
		}
	}
	
	@Override
	public void onFailure401(int exceptionCode) {
		if(bfa != null) {
			bfa.onFailure401(exceptionCode);
		}
	}

	@Override
	public void onFailure50x(int exceptionCode) {
		if(bfa != null) {
			bfa.onFailure50x(exceptionCode);
		}
	}

	@Override
	public void onFailureUnknown(Throwable error) {
		if(bfa != null) {
			bfa.onFailureUnknown(error);
		}
	}

	@Override
	public void onCantResolveHost(int exceptionCode) {
		if(bfa != null) {
			bfa.onCantResolveHost(exceptionCode);
		}
	}

	@Override
	public void onTimeout(int exceptionCode) {
		if(bfa != null) {
			bfa.onTimeout(exceptionCode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the profile is fetched again each time the fragment comes back.
		// With no alias and no vehicle in DataManager, nothing is requested and the views keep
		// their inflated content.
		if (alias == null) {
			if (DataManager.sharedManager().getVehicleDto() != null) {
				VehicleDto vehicleDto = DataManager.sharedManager().getVehicleDto();
				NetUtil.getFullVehicleProfile(vehicleDto.GetId(), this);
			} 
		} else {
			NetUtil.getProfileUser(alias, this);
		}
	}

	public VehicleFullProfileFragment() {
	}
	
	/**
	 * Takes effect at the next onResume, so it must be called before the fragment resumes to
	 * switch it into user-only mode.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		// The views are recreated on the next onCreateView, so the button must stay inactive until
		// a new profile callback arrives.
		vehicleLoaded = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vehicle_full_profile_fragment, container, false);
		
		ivAvatar = (ImageView)v.findViewById(R.id.iv_avatar);
		tvUserData = (TextView)v.findViewById(R.id.tv_user_data);
		tvPlateDetail = (TextView)v.findViewById(R.id.tv_plate_detail);
		tvExtraData = (TextView)v.findViewById(R.id.tv_extra_data);
		ivBackground = (ImageView)v.findViewById(R.id.iv_background);
		ivLogoMaker = (ImageView)v.findViewById(R.id.iv_logo_maker);
		btComm = (Button)v.findViewById(R.id.bt_comm);
		bGallery = (Button)v.findViewById(R.id.bt_gallery);
		bAddContact = (Button) v.findViewById(R.id.bt_add_contact);
		llButtons = (LinearLayout) v.findViewById(R.id.ll_buttons);
		llVehicleData  = (LinearLayout) v.findViewById(R.id.ll_vehicle_data);

		btComm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clicks do nothing until a vehicle with an id has been loaded. In alias mode
				// userProfileOk sets the flag, but vehicleDto is still null, so the click stays
				// inactive there too.
				if(vehicleLoaded && vehicleDto != null && vehicleDto.GetId() != null) {
					Intent intent = new Intent(
							getActivity(),
							RBCommunicationActivity.class);
					intent.putExtra("vehicle_id", vehicleDto.GetId());
					intent.putExtra("notification", 2);
					if(chatDto != null) {
						Log.d(TAG, "loading chat number " + chatDto.get_ChatId());
						// The chat id is turned into a string by concatenation; an id of 42 is
						// sent as "42", while a missing chat is sent as the literal "new_chat".
						intent.putExtra("chat_key", chatDto.get_ChatId()+"");
					} else {
						intent.putExtra("chat_key", "new_chat");						
					}

					startActivity(intent);
				}
			}
		});
		
		// A fresh list for each view. It stays empty until the gallery request made in vehicleOk
		// returns.
		gallery = new ArrayList<String>();
		bGallery.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				VehicleGalleryDialogFragment vgdf = new VehicleGalleryDialogFragment();
				// Show-only mode hides the add-picture button. The dialog gets whatever URLs the
				// list holds at click time.
				vgdf.setOnlyShow(true);
				vgdf.setGalleryList(gallery);

				vgdf.show(getFragmentManager(), "gallery_fragment");
			}
		});
		
		bAddContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding a contact only shows an informational text dialog here.
				DialogHelper.showTextDialog(bfa, getString(R.string.add_contact), getString(R.string.text_dialog_fragment_inbox));
			}
		});
		

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated");
	}

	@Override
	public void onSendMessage() {
	}

	@Override
	public void onSendMessageError(String exceptionCode) {
	}

	@Override
	public void onReceiveMessage() {
	}

	@Override
	public void onReceiveMessageError(String exceptionCode) {
	}

	@Override
	public void onReceiveHistoric(ArrayList<Messagelog> messages) {
	}

	@Override
	public void onReceiveHistoricError(String exceptionCode) {
	}

	@Override
	public void onPendingPush() {
	}

	@Override
	public void onDoubleCheckConfirmation() {
	}

	@Override
	public void onReceiveChatError(String exceptionCode) {
	}

	@Override
	public void onReceiveChat(Long vehicleKey,	UserPublicProfile userPublicProfile, boolean isOwnedByMe, boolean isChatActivated, Long defaultVehicleKey) {
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vPrivateDataDto, UserDto userDto, UserXtraDto userXtraDto, ChatDto chatDto, ContactDto contactDto) {
		Log.d(TAG, "vehicleOk");
		String extraData = "";
		
		// The response can arrive after the fragment has been detached. getResources and getString
		// need an attached fragment, so all work is skipped then.
		if(isAdded()) {
			vehicleLoaded = true;
			this.chatDto = chatDto;
			this.vehicleDto = vehicleDto;
			
			// The gallery is requested only once the vehicle id is known; the result arrives in
			// vehicleGalleryOk.
			NetUtil.getVehicleGallery(this.vehicleDto.GetId(), this);
			
			if (vehicleDto.GetRegCode() != null) {
				tvPlateDetail.setText(vehicleDto.GetRegCode());
			}
			
			// A null or empty URL leaves the current background image unchanged.
			if (vehicleDto.GetAvatarUrl()!=null && !vehicleDto.GetAvatarUrl().equals("")) {
				ImageLoader.getInstance().displayImage(
						vehicleDto.GetAvatarUrl(),
						ivBackground, GraphicsUtil.getOptions());
			}
			
			if (userDto.get_AvatarUrl() != null && !userDto.get_AvatarUrl().equals("")) {
				ImageLoader.getInstance().displayImage(
						userDto.get_AvatarUrl(),
						ivAvatar, GraphicsUtil.getOptions());
				}
			
			if (vehicleXtraDto != null) {
				if (vehicleXtraDto.GetMake() != null
						&& !vehicleXtraDto.GetMake().equalsIgnoreCase("")) {
					if(AppConstants.logos.get(vehicleXtraDto.GetMake()) !=null) {
						ImageLoader.getInstance().displayImage(String.format("drawable://%d", AppConstants.logos.get(vehicleXtraDto.GetMake())), ivLogoMaker, GraphicsUtil.getOptions());
					}
					// Each field that is present adds one line. For example, make "Seat", model
					// "Ibiza" and mileage 1200 give "Seat\nIbiza\n" followed by the mileage label
					// and ": 1200\n". Only the make is also checked for the empty string.
					extraData = String.format("%s\n", vehicleXtraDto.GetMake());
				} 
				
				if (vehicleXtraDto.GetModel() != null) {
					extraData = String.format("%s%s\n",extraData, vehicleXtraDto.GetModel());
				}
				
				if (vehicleXtraDto.GetVersion() != null) {
					extraData = String.format("%s%s\n", extraData, vehicleXtraDto.GetVersion());
				}
				
				if (vehicleXtraDto.GetMileage() != null) {
					extraData = String.format("%s%s: %s\n",extraData, getResources().getString(R.string.mileage), vehicleXtraDto.GetMileage());
				}
				
				if (vehicleXtraDto.GetFuelType() != null) {
					extraData = String.format("%s%s\n", extraData, vehicleXtraDto.GetFuelType());
				}
				
				if (vehicleXtraDto.GetCc() != null) {
					extraData = String.format("%s%s: %s\n",extraData, getResources().getString(R.string.cc), vehicleXtraDto.GetCc());
				}
				
				if (vehicleXtraDto.GetPostcode() != null) {
					extraData = String.format("%s%s: %s\n", extraData, getResources().getString(R.string.postal_code), vehicleXtraDto.GetPostcode());
				}
				
				// When vehicleXtraDto is null this is not reached, and the text view keeps its
				// previous content.
				tvExtraData.setText(extraData);
			}
			
			tvUserData.setText(getAllUserData(userXtraDto, userDto));
		}
	}

	@Override
	public void vehicleError(String exceptionCode) {
		// Clears the flag so the communication button is inactive until a later success.
		this.vehicleLoaded = false;
		DialogHelper.showErrorDialog(getActivity(), exceptionCode);
	}

	@Override
	public void vehicleGalleryOk(
			ArrayList<VehiclePhotoGalleryDto> lVehiclePhotoGalleryDto) {
		// A null list leaves the previous URLs in place. Otherwise the existing list is cleared
		// and refilled in the same object, one URL per gallery entry, in order.
		if(lVehiclePhotoGalleryDto != null) {
			if(gallery == null) {
				gallery= new ArrayList<String>();
			}
			gallery.clear();
			
			for (int i = 0; i < lVehiclePhotoGalleryDto.size(); i++) {
				gallery.add(lVehiclePhotoGalleryDto.get(i).GetUrl());
			}
		}
	}

	@Override
	public void vehicleGalleryError(String exceptionCode) {
	}
	
	@Override
	public void onReceiveChat(Long vehicleKey) {
	}

	@Override
	public void vehicleOk(VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto,
			VehiclePrivateDataDto vPrivateDataDto) {
	}
	
	@Override
	public void onDeleteHistoricOk() {
	}
	
	@Override
	public void onDeleteHistoricError(String exceptionCode) {
	}
	
	@Override
	public void userProfileOk(UserDto userDto, UserXtraDto userXtraDto) {
		// User-only mode hides the buttons and vehicle block. If either DTO is null, nothing is
		// shown, but the flag is still set.
		if(isAdded()) {
			vehicleLoaded = true;
			if (userDto != null && userXtraDto != null) {
				llButtons.setVisibility(View.GONE);
				llVehicleData.setVisibility(View.GONE);
				
				if (userDto.get_AvatarUrl() != null && !userDto.get_AvatarUrl().equals("")) {
					ImageLoader.getInstance().displayImage(
							userDto.get_AvatarUrl(),
							ivAvatar, GraphicsUtil.getOptions());
					}
				
				tvUserData.setText(getAllUserData(userXtraDto, userDto));
			}
		}
	}

	/**
	 * Appends data and a newline to firstData, or returns firstData unchanged when data is null.
	 * For example, ("a\n", "b") gives "a\nb\n", while ("a\n", null) gives "a\n". %s uses the
	 * object's toString.
	 */
	private String getFillData(String firstData, Object data) {
		String retString = "";
		if(data != null) {
			retString = String.format("%s%s\n",firstData, data);
		} else {
			retString = firstData;
		}
		return retString;
	}
	
	/**
	 * Builds one line per present value in this order: alias, name, surname, first phone, email,
	 * birth date, gender, additional emails, postcode. Missing values are skipped. userDto must
	 * not be null.
	 */
	private String getAllUserData(UserXtraDto userXtraDto, UserDto userDto) {
		String userData = "";
		userData = getFillData(userData, userDto.get_Alias());
		
		if(userXtraDto != null) {
			userData = getFillData(userData, userXtraDto.get_Name());
			userData = getFillData(userData, userXtraDto.get_Surname());
		}

		if (userDto.get_Phones() != null && userDto.get_Phones().size() > 0) {
			// Only the first phone is shown; a null entry or number adds nothing.
			Phone mainPhone = userDto.get_Phones().get(0);
			if (mainPhone != null && mainPhone.getNumber() != null) {
				userData = String.format("%s%s\n", userData, mainPhone.getNumber());
			}
		}
		
		if (userDto.get_Email() != null) {
			userData = getFillData(userData, userDto.get_Email());
		}
		
		// With this pattern, 5 March 1990 prints as "05/03/90". A fixed locale keeps the output
		// independent of the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
		
		if (userDto.get_BirthDate() != null) {
			userData = getFillData(userData, sdf.format(userDto.get_BirthDate()));
		}
		
		if(userXtraDto != null) {
			if (userXtraDto.get_Gender() != null) {
				Gender gender = userXtraDto.get_Gender();
				// A gender other than MALE or FEMALE adds no line.
				if(gender == Gender.MALE) {
					userData = String.format("%s%s\n", userData, getString(R.string.male));
				} else if (gender == Gender.FEMALE) {
					userData = String.format("%s%s\n", userData, getString(R.string.female));
				}
			}

			if (userXtraDto.get_AditionalEmails() != null
					&& userXtraDto.get_AditionalEmails().length != 0) {
				String[] arrayAdditionalMails = userXtraDto
						.get_AditionalEmails();
				StringBuilder mails = new StringBuilder();
				// Each additional address goes on its own line, and the combined block is appended
				// as it is.
				for (String mail : arrayAdditionalMails) {
					mails.append(mail + "\n");
				}
				userData = String.format("%s%s", userData, mails);
			}
			
			userData = getFillData(userData, userXtraDto.get_Postcode());
		}
		
		return userData;
	}
	
	@Override
	public void userProfileError(String exceptionCode) {
		// Same handling as vehicleError: the flag is cleared and the error code is shown in a
		// dialog.
		this.vehicleLoaded = false;
		DialogHelper.showErrorDialog(getActivity(), exceptionCode);
	}

	@Override
	public void onDeleteChatOk() {
	}

	@Override
	public void onDeleteChatError(String exceptionCode) {
	}

	@Override
	public void onDeleteMessageOk() {
	}

	@Override
	public void onDeleteMessageError(String exceptionCode) {
	}
}
