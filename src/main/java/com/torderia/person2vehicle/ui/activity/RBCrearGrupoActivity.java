/*
 * Screen for creating a chat group, or for editing one passed in as a serialized ChatGroupDB
 * extra, with a name, a description and optional avatar and background images. Tapping either
 * image opens a chooser of camera and gallery apps, and onActivityResult turns the pick into a
 * file path and keeps its URI for the slot named by isAvatar. Saving starts a chain of NetUtil
 * calls whose results come back through the GroupCallback methods: the avatar upload URL is
 * fetched first, then the background one, and each is followed by a post of the group with that
 * image. onCreateGroupOk stores the group locally and closes the screen once no background upload
 * is left pending.
 */
package com.torderia.person2vehicle.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMember;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.FileHelper;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RBCrearGrupoActivity extends BaseFragmentActivity implements
		GroupCallback {
	/**
	 * Request code for the image chooser; onActivityResult ignores results carrying any other
	 * code.
	 */
	static final int		INTENT_IMAGE_PICK	= 100;

	private EditText		etDesc, etName;
	private TextView		txtInfo;
	private RoundedImageView imgAvatarGroup;
	private ImageView		imgBackgroundGroup;
	/**
	 * Last picked image, whichever slot it was for; it is copied into the avatar or background
	 * field only once the pick is accepted.
	 */
	private Uri				_selectedImageUri	= null;
	private Uri				_selectedImageAvatarUri	= null;
	private Uri				_selectedImageBackGroupUri	= null;
	/**
	 * Slot the next pick fills: true for avatar, false for background, null until an image view is
	 * tapped. It is not saved in onSaveInstanceState, so after recreation it is null and a
	 * returning pick is dropped by the null check in onActivityResult.
	 */
	private Boolean			isAvatar;
	/**
	 * Set true when the avatar upload URL is requested; it stops onClickSave from requesting the
	 * background URL at the same time, so the two uploads run one after the other.
	 */
	private Boolean			waiting = false;
	private GroupChat 		groupChat;
	/**
	 * File URI handed to camera apps as EXTRA_OUTPUT; a camera result is read from here rather
	 * than from the returned Intent.
	 */
	private Uri 			_outputFileUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this file while the app may be killed.
		outState.putParcelable("outputFileUri", _outputFileUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so a result arriving after recreation still finds its file.
		if (savedInstanceState != null) {
			_outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		}
		setContentView(R.layout.crear_grupo);
		Bundle extras = getIntent().getExtras();

		// With a GroupChat extra the screen edits that group; without it groupChat stays null and
		// saving creates a new one.
		if (extras != null) {
			if (extras.containsKey("GroupChat")) {
				ChatGroupDB chatGroup = (ChatGroupDB) extras
						.getSerializable("GroupChat");
				groupChat = ChatGroupDB.parseChatGroup(chatGroup);
			}
		}

		etDesc = (EditText) findViewById(R.id.group_desc);
		etName = (EditText) findViewById(R.id.group_name);
		txtInfo = (TextView) findViewById(R.id.label_info);
		imgAvatarGroup = (RoundedImageView) findViewById(R.id.groupAvatar);
		imgBackgroundGroup = (ImageView) findViewById(R.id.groupBackImage);

		etDesc.setTypeface(AppManager.thin);
		etName.setTypeface(AppManager.thin);
		txtInfo.setTypeface(AppManager.regular);

		// Both image views open the same chooser; isAvatar is set first so onActivityResult knows
		// which slot the result fills.
		imgAvatarGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAvatar = true;
				openImageIntent();
			}
		});
		
		imgBackgroundGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAvatar = false;
				openImageIntent();
			}
		});
		
		
		if (groupChat != null) {
			loadData();
		}
	}

	/**
	 * UrlImageViewHelper shows the create-group drawables as placeholders while the stored URLs
	 * load.
	 */
	public void loadData() {
		etDesc.setText(groupChat.get_Description());
		etName.setText(groupChat.get_Name());
		UrlImageViewHelper.setUrlDrawable(imgAvatarGroup, groupChat.get_AvatarUrl(), R.drawable.btn_crear_grupo);
		UrlImageViewHelper.setUrlDrawable(imgBackgroundGroup, groupChat.get_BackGroundUrl(), R.drawable.btn_crear_grupo_background);
	}

	public void onClickCancel(View v) {
		finish();
	}

	/**
	 * Validates the fields, updates groupChat and starts the save chain. The progress dialog
	 * opened here is dismissed only in onCreateGroupOk's final branch or in an error callback.
	 */
	public void onClickSave(View v) {

		if (etName.getText().toString().isEmpty()) {
			DialogHelper.showErrorDialog(this, getString(R.string.name_empty));
			return;
		}

		if (etDesc.getText().toString().isEmpty()) {
			DialogHelper.showErrorDialog(this, getString(R.string.desc_empty));
			return;
		}

		DialogHelper.showProgressDialog(this, getString(R.string.saving), null,
				false);
		if (groupChat == null) {
			groupChat = new GroupChat();
			groupChat.set_CreatorUserKey(DataManager.sharedManager().getUserDto().get_UserId());
			// The vehicle key is held as a string; Long.parseLong throws NumberFormatException if
			// it is not numeric.
			groupChat.set_CreatorVehicleKey(Long.parseLong(DataManager.sharedManager().getCurrentVehicleKey()));
			groupChat.set_Description(etDesc.getText().toString());
			groupChat.set_Name(etName.getText().toString());
			groupChat.set_CreatorVehicleRegCode(DataManager.sharedManager().getChatVehicleDto().GetRegCode());
		} else {
			// Editing keeps the loaded group's id and creator fields and replaces only the text.
			groupChat.set_Name(etName.getText().toString());
			groupChat.set_Description(etDesc.getText().toString());
		}

		// With no new image the group is posted directly; otherwise an upload URL is requested
		// first and the group is posted along with the image.
		if (_selectedImageAvatarUri == null && _selectedImageBackGroupUri == null) {
			NetUtil.postCreateOrEditGroup(groupChat, this);
		} else  {
			// Avatar goes first. Example: both images picked, so the avatar URL is requested and
			// waiting becomes true, the background request below is skipped, and onCreateGroupOk
			// starts it later.
			if (_selectedImageAvatarUri != null) {
				NetUtil.getUploadUrlGroup(this);
				waiting = true;
			} 
			if (_selectedImageBackGroupUri != null && !waiting) {
				NetUtil.getUploadUrlBackgroundGroup(this);
			}
		}
	}

	/**
	 * Builds a chooser with the gallery as main option and every app handling ACTION_IMAGE_CAPTURE
	 * as extra entries, all told to write to one new timestamped file under P2V/images on external
	 * storage.
	 */
	private void openImageIntent() {


		// Determine Uri of camera image to save.
		final File root = new File(Environment.getExternalStorageDirectory()+File.separator + "P2V" + File.separator + "images" + File.separator);
		root.mkdirs();
		final String fname = "group_avatar"+ System.currentTimeMillis();
		final File sdImageMainDirectory = new File(root, fname);
		// Overwritten on each open, so only the latest camera target is remembered.
		_outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for(ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			// Each camera app gets its own explicit intent so the chooser lists it as a separate
			// entry.
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, INTENT_IMAGE_PICK);
	}
	
	
	

	/**
	 * Decides whether the image came from the camera or the gallery, turns its URI into a file
	 * path and, if FileHelper.getPictureSize300 returns a file, stores the URI in the slot chosen
	 * by isAvatar and shows it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_IMAGE_PICK) {
				final boolean isCamera;
				// A null Intent is treated as a camera result, since the image was written to
				// _outputFileUri; an Intent with a null action is treated as a gallery pick.
				if(data == null) {
					isCamera = true;
				} else {
					final String action = data.getAction();
					if(action == null) {
						isCamera = false;
					} else {
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
					}
				}

				if(isCamera) {
					_selectedImageUri = _outputFileUri; 
				} else {
					_selectedImageUri = data == null ? null : data.getData();
				}

				if (_selectedImageUri != null) {
					Log.d("URL", _selectedImageUri.toString());
					// URIs from this gallery app are mapped to a local file path by FileHelper; if
					// that yields null the original URI is kept.
					if (_selectedImageUri.toString().contains("com.google.android.gallery3d")) {
						String picasaPath = FileHelper.getFilePathFromPicassa(_selectedImageUri);
						if (picasaPath != null) {
							_selectedImageUri = Uri.fromFile(new File(picasaPath));
						}
					}

					try {
						String filePath;
						if (_selectedImageUri.toString().startsWith("content://")) {
							filePath = UriHelper.getPath(this, Uri.parse(_selectedImageUri.toString()));
						} else {
							filePath = _selectedImageUri.getPath();
						}

						if (filePath != null) {
							final File f = FileHelper.getPictureSize300(this, filePath);
							// The stored URI is the picked one, not the file returned here; a null
							// file or an unset slot leaves both selections unchanged.
							if (f != null && isAvatar != null) {
								if (isAvatar) {
									_selectedImageAvatarUri = _selectedImageUri;
									UrlImageViewHelper.setUrlDrawable(imgAvatarGroup, _selectedImageAvatarUri.toString(), R.drawable.btn_crear_grupo);
								} else {
									_selectedImageBackGroupUri = _selectedImageUri;
									UrlImageViewHelper.setUrlDrawable(imgBackgroundGroup, _selectedImageBackGroupUri.toString(), R.drawable.btn_crear_grupo_background);
								}
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		

	}
	


	/**
	 * Called after a group post. It copies the server id, and the image URL named by isAvatar,
	 * into this.groupChat, so the next post in the chain is handed the group with its id.
	 */
	@Override
	public void onCreateGroupOk(GroupChat groupChat, Boolean isAvatar) {

		this.groupChat.set_GroupChatId(groupChat.get_GroupChatId());

		// This parameter shadows the field; null updates neither image URL.
		if (isAvatar != null) {
			if (isAvatar) {
				this.groupChat.set_AvatarUrl(groupChat.get_AvatarUrl());
			} else {
				this.groupChat.set_BackGroundUrl(groupChat.get_BackGroundUrl());
			}
		}
		
		// Example: after the avatar post with a background also picked, waiting is true, so it is
		// cleared and the background URL requested; the next call reaches the else branch and
		// finishes the screen.
		if (_selectedImageBackGroupUri != null && waiting) {
			waiting = false;
			NetUtil.getUploadUrlBackgroundGroup(this);
		} else {
			ChatGroupDB.createGroupChat(this.groupChat);
			DialogHelper.dismissProgressDialog(this);
			this.setResult(RESULT_OK);
			this.finish();
		}

	}

	@Override
	public void onCreateGroupError(String error) {
		DialogHelper.dismissProgressDialog(RBCrearGrupoActivity.this);
		DialogHelper.showErrorDialog(this, error);

	}

	/**
	 * The avatar upload URL has arrived; resolves the avatar file path and posts the group with
	 * it, flagged true for avatar.
	 */
	@Override
	public void onCreateGroupWithImageOk(String url) {
		String filePath = _selectedImageAvatarUri.toString();
		if (filePath.startsWith("content://")) {
			filePath = UriHelper.getPath(getApplicationContext(), Uri.parse(filePath));
		} else {
			filePath = _selectedImageAvatarUri.getPath();
		}
		NetUtil.postCreateGroupWihtAvatar(this, groupChat, url, filePath, true, this);
	}

	@Override
	public void onCreateGroupWithImageError(String error) {
		DialogHelper.dismissProgressDialog(RBCrearGrupoActivity.this);
		DialogHelper.showErrorDialog(this, error);
	}

	/**
	 * Same as the avatar case, for the background image, posted with false.
	 */
	@Override
	public void onCreateGroupWithImageBackgroundOk(String url) {
		String filePath = _selectedImageBackGroupUri.toString();
		if (filePath.startsWith("content://")) {
			filePath = UriHelper.getPath(getApplicationContext(), Uri.parse(filePath));
		} else {
			filePath = _selectedImageBackGroupUri.getPath();
		}
		NetUtil.postCreateGroupWihtAvatar(this, groupChat, url, filePath, false, this);
	}

	@Override
	public void onCreateGroupWithImageBackgroundError(String error) {
		DialogHelper.dismissProgressDialog(RBCrearGrupoActivity.this);
		DialogHelper.showErrorDialog(this, error);
	}

	/**
	 * Only the group creation callbacks matter here; the other GroupCallback methods do nothing.
	 */
	@Override
	public void onGroupDetailOk(GroupChat groupChat,
			ArrayList<GroupMember> lstMembers) {
		// No need in this screen
	}

	@Override
	public void onGroupDetailError(String error) {
		// No need in this screen

	}

	@Override
	public void onUnblockUserOk(String message) {
		// No need in this screen
	}

	@Override
	public void onUnblockUserError(String error) {
		// No need in this screen
	}

	@Override
	public void onNotificateOk() {
		// Not need in this screen
	}

	@Override
	public void onNotificateError(String error) {
		// Not need in this screen
	}

	@Override
	public void onBlockUserOk(String message) {
		// Not need in this screen
	}

	@Override
	public void onBlockUserError(String error) {
		// Not need in this screen
	}

	@Override
	public void onInviteGroupOk() {
		// Not need in this screen
	}

	@Override
	public void onInviteGroupError(String error) {
		// Not need in this screen
	}
}
