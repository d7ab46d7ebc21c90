/*
 * A profile screen where the user edits email, phone and password, picks an avatar from a camera
 * or gallery app, signs out or deletes the account, and reaches other screens through the sliding
 * menu. getData fills the form from DataManager's UserDto and UserXtraDto on the first onResume.
 * onClickDone validates the form, writes the values back into those objects and sends them through
 * NetUtil, asking first for an upload url when an avatar was picked. openImageIntent starts the
 * picker and onActivityResult stores the result in _selectedImageUri. NetUtil replies through the
 * account, edit and delete callback methods, which report the outcome and, on success, leave the
 * screen.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.DeleteUserDataCallback;
import com.torderia.person2vehicle.callback.EditAccountDataCallback;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.components.RoundedImageView;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.help.CryptoHelper;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.FileHelper;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.help.Utils;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class RBPerfilActivity extends BaseFragmentActivity implements
		View.OnClickListener, NewAccountDataCallback, DeleteUserDataCallback, EditAccountDataCallback {
	private UserDto userDto;
	private UserXtraDto userXtraDto;
	private EditText et_alias;
	private EditText et_new_pass;
	private EditText et_repeat_pass;
	private EditText et_email;
	private EditText et_phone;
	private RoundedImageView avatar;
	private Button btnDesconectar;
	private Button btnBorrar;
	private TextView name;

	// IMAGE PICKER
	static final int INTENT_IMAGE_PICK = 169;
	/**
	 * Target file given to every camera intent; onActivityResult uses it when the picker returns
	 * no data intent.
	 */
	private Uri _outputFileUri;
	/**
	 * The picked avatar; null means no new image, so onClickDone saves without an upload and
	 * getData shows the stored avatar url.
	 */
	private Uri _selectedImageUri = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this file while the app may be killed.
		outState.putParcelable("outputFileUri", _outputFileUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target before any pending picker result is delivered to the
		// recreated Activity.
		if (savedInstanceState != null) {
			_outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		}
		setContentView(R.layout.new_perfil_activity);
		et_alias = (EditText) findViewById(R.id.et_alias);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_repeat_pass = (EditText) findViewById(R.id.et_pass);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		name = (TextView) findViewById(R.id.perfil_name);
		avatar = (RoundedImageView) findViewById(R.id.avatar);
		btnDesconectar = (Button) findViewById(R.id.btnDesconectar);
		btnBorrar = (Button) findViewById(R.id.btnBorrar);

		et_alias.setTypeface(AppManager.light);
		et_new_pass.setTypeface(AppManager.light);
		et_repeat_pass.setTypeface(AppManager.light);
		et_email.setTypeface(AppManager.light);
		et_phone.setTypeface(AppManager.light);
		name.setTypeface(AppManager.regular);

		btnBorrar.setOnClickListener(this);
		btnDesconectar.setOnClickListener(this);
		// The alias is shown but can't be edited, yet onClickDone still writes its text back into
		// userDto.
		et_alias.setEnabled(false);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImageIntent();
			}
		});

		// Builds the sliding menu; its item ids are handled as cases in onClick below.
		AppManager.createSlidingMenu(this, this);

	}

	/**
	 * Fills the form from DataManager. onResume calls it only while userDto is null, so typing
	 * survives a pause. The phone field uses the first entry of get_Phones unless that number is
	 * null or empty, and then falls back to the extra phone number; index 0 means the phone list
	 * must not be empty.
	 */
	private void getData() {
		userDto = DataManager.sharedManager().getUserDto();
		userXtraDto = DataManager.sharedManager().getUserXtraDto();

		name.setText(userDto.get_Alias() != null ? userDto.get_Alias() : "");
		et_alias.setText(userDto.get_Alias() != null ? userDto.get_Alias() : "");
		et_email.setText(userDto.get_Email() != null ? userDto.get_Email() : "");
		et_phone.setText((userDto.get_Phones().get(0).getNumber() != null && !userDto.get_Phones().get(0).getNumber().isEmpty() ? userDto.get_Phones().get(0).getNumber() : userXtraDto.get_PhoneNumber()));
		
		// An image picked but not yet saved takes priority over the stored avatar url.
		if(_selectedImageUri != null && !_selectedImageUri.toString().isEmpty())
		{
			ImageLoader.getInstance().displayImage(_selectedImageUri.toString(), avatar, GraphicsUtil.getOptionsUserDefault());
		}
		else {
			ImageLoader.getInstance().displayImage(userDto.get_AvatarUrl(), avatar,GraphicsUtil.getOptionsUserDefault());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu, and only finishes the screen when the menu is
		// hidden or was never created.
		if (AppManager.menu != null && AppManager.menu.isMenuShowing()) {
			AppManager.menu.toggle();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Sign out: clears DataManager and returns RESULT_OK with exit=true to whatever started
		// this screen for a result.
		case R.id.btnDesconectar: {
			DataManager.sharedManager().deleteAll();
			Intent i = new Intent();
			i.putExtra("exit", true);
			setResult(RESULT_OK, i);
			finish();
		}
			break;

		case R.id.btnBorrar: {
			// Confirmation built from a custom layout; setCancelable(false) stops back presses and
			// outside taps from closing it, which leaves the Cancel button.
			View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
			TextView tv_message = (TextView) dialogview.findViewById(R.id.dialog_text);
			TextView tv_title = (TextView) dialogview.findViewById(R.id.dialog_title);
			Button confirm = (Button) dialogview.findViewById(R.id.dialog_confirm_button);
			Button cancel = (Button) dialogview.findViewById(R.id.dialog_cancel_button);
			LinearLayout buttons = (LinearLayout) dialogview.findViewById(R.id.dialog_layout_buttons);
			buttons.setVisibility(View.VISIBLE);
			tv_title.setText("Vehway");
			tv_message.setText("¿Desea realmente eliminar su cuenta?");
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setCancelable(false);
			final AlertDialog alert = alertDialogBuilder.create();
			alert.setView(dialogview, 0, 0, 0, 0);
			alert.show();
			
			// Confirm only starts the unsubscribe request, passing this Activity as the callback;
			// it does not close the dialog.
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//network access
					NetUtil.putUnsuscribeAccount("", "", true, RBPerfilActivity.this);
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.cancel();
				}
			});
		}
			break;
		case R.id.menu_inicio:
			finish();
			break;
		case R.id.menu_perfil:
			AppManager.menu.toggle();
			break;
		case R.id.menu_misvehiculos:
			AppManager.menu.toggle();
			// Opens the vehicle editor with the current key as a long, or -1 when the key is null
			// or the text "null" in any case; for example, key "42" sends 42L.
			Intent i = new Intent(this, RBMyVehiclesActivity.class);
			i.putExtra("vehicle_edit", true);
			i.putExtra(
					"vehicle_id",
					DataManager.sharedManager().getCurrentVehicleKey() != null
							&& !DataManager.sharedManager()
									.getCurrentVehicleKey()
									.equalsIgnoreCase("null") ? Long
							.parseLong(DataManager.sharedManager()
									.getCurrentVehicleKey()) : -1L);
			startActivity(i);

			finish();
			break;
		// Unlike most menu items this neither toggles the menu nor finishes, so the profile stays
		// under the campaigns screen.
		case R.id.menu_parabrisas:
			startActivity(new Intent(this, RBParabrisasActivity.class));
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
		case R.id.menu_configuracion:
			AppManager.menu.toggle();
			startActivity(new Intent(this, RBConfiguracionActivity.class));
			finish();
			break;
		case R.id.menu_puntuanos:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.torderia.person2vehicle"));
			// When no installed app can open the store uri, the click is only logged.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("RBPerfilActivity", "No app can open the store link", e);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Hides the keyboard before the menu slides over the form.
	 */
	public void onClickMenuButton(View v) {
		Utils.hideSoftKeyboard(this);
		AppManager.menu.toggle();
	}

	/**
	 * Checks run in order and only the first failure is shown: empty email, new password without
	 * confirmation, new password shorter than 5, then mismatch. For example, new "abc" with an
	 * empty repeat fails on confirmation before the length check.
	 */
	public void onClickDone(View v) {
		if (et_email.getText().toString().isEmpty()) {
			DialogHelper.showErrorDialog(this, getString(R.string.email_empty));
		} 
		else if(!et_new_pass.getText().toString().isEmpty() && et_repeat_pass.getText().toString().isEmpty())
		{
			DialogHelper.showErrorDialog(this, getString(R.string.confirm_pass));
		}
		else if (et_new_pass.getText().toString().length() > 0 && et_new_pass.getText().toString().length() < 5) {
			DialogHelper.showErrorDialog(this,getString(R.string.error_password));
		}
		else if (!et_new_pass.getText().toString().isEmpty() && !et_repeat_pass.getText().toString().isEmpty() && !et_repeat_pass.getText().toString().equals(et_new_pass.getText().toString())) {
			DialogHelper.showErrorDialog(this,getString(R.string.error_password_not_equal));
		} 
		else {
			// An empty new password leaves the stored pass alone; otherwise the pass becomes the
			// CryptoHelper.SHA1 result, and if hashing throws, the old pass is kept.
			if(!et_new_pass.getText().toString().isEmpty())
			{
				String pass = null;
				try {
					pass = CryptoHelper.SHA1(et_new_pass.getText().toString());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(pass != null)
				{
					userDto.set_Pass(pass);	
				}
			}
			// Copies the form into the objects getData loaded; the phone goes both into the first
			// phone entry and into the extra phone number.
			userDto.set_Alias(et_alias.getText().toString());
			userDto.set_Email(et_email.getText().toString());
			userDto.get_Phones().get(0).setNumber(et_phone.getText().toString());

			userXtraDto.set_PhoneNumber(et_phone.getText().toString());

			// The progress dialog stays open until one of the callbacks dismisses it.
			DialogHelper.showProgressDialog(this,getString(R.string.saving), null, false);
			// With a picked image the save starts by requesting an upload url, which
			// newAccountWithAvatarOk turns into a post with the image file; without one the user
			// is edited directly.
			if(_selectedImageUri != null)
			{
				NetUtil.getUploadUrl(true, this);
			} else {
				NetUtil.putEditUser(userDto, userXtraDto, this);
			}
		}
	}
	
	
	/**
	 * Builds one chooser whose main choice is a gallery GET_CONTENT for images, with extra entries
	 * for each camera activity. Every camera entry writes to the same new file under P2V/images on
	 * external storage, named with the current millis. The file uri is stored before launch so the
	 * result handler can find a camera photo.
	 */
	private void openImageIntent()
	{
		// Determine Uri of camera image to save.
		final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "P2V" + File.separator + "images" + File.separator);
		// The mkdirs result is ignored, so a folder that already exists is fine.
		root.mkdirs();
		final String fname = "p2v_avatar" + System.currentTimeMillis();
		final File sdImageMainDirectory = new File(root, fname);
		_outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();

		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			// Each camera activity gets its own copy of the capture intent with its component set,
			// so each shows as a separate chooser entry.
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

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled or failed pick leaves _selectedImageUri as it was.
		if (resultCode == RESULT_OK) {

			if (requestCode == INTENT_IMAGE_PICK) {
				// A camera result is assumed when no data intent returns or its action is the
				// capture action or "inline-data"; a data intent with no action counts as a
				// gallery pick that uses data.getData().
				final boolean isCamera;
				if (data == null) {
					isCamera = true;
				}
				else {
					final String action = data.getAction();
					if (action == null) {
						isCamera = false;
					}
					else {
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
					}
				}
				if (isCamera) {
					_selectedImageUri = _outputFileUri;
				}
				else {
					_selectedImageUri = data == null ? null : data.getData();
				}

				if (_selectedImageUri != null) {
					Log.d("URL", _selectedImageUri.toString());
					// Uris from that gallery app are mapped to a local file when FileHelper finds
					// a path; otherwise the uri is kept.
					if (_selectedImageUri.toString().contains("com.google.android.gallery3d")) {
						String picasaPath = FileHelper.getFilePathFromPicassa(_selectedImageUri);
						if (picasaPath != null) {
							_selectedImageUri = Uri.fromFile(new File(picasaPath));
						}
					}
					try {
						String filePath = _selectedImageUri.toString().startsWith("content://") ? UriHelper.getPath(this, Uri.parse(_selectedImageUri.toString())) : _selectedImageUri.getPath();
						if (filePath != null) {
							File f = FileHelper.getPictureSize300(this, filePath);
							if (f != null) {
								ImageLoader.getInstance().displayImage(_selectedImageUri.toString(), avatar, GraphicsUtil.getOptionsUserDefault());
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads once per instance, so edits survive pause and resume, while a recreated Activity
		// loads the data again.
		if (userDto == null) {
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void newAccountOk() {
	}

	@Override
	public void newAccountError(String error) {
	}

	@Override
	public void newAccountWithAvatarOk(String url) {
		// Resolves the picked image to a file path the same way onActivityResult does, then posts
		// the edited user with the received url and that file.
		String filePath = _selectedImageUri.toString();
        filePath =  (filePath.startsWith("content://") ? UriHelper.getPath(getApplicationContext(), Uri.parse(filePath)) : _selectedImageUri.getPath());
		NetUtil.postEditUserWihtAvatar(this, userDto, userXtraDto, url, filePath, getApplicationContext());
	}

	@Override
	public void newAccountWithAvatarError(String error) {
		// Error callbacks close the progress dialog opened by onClickDone before showing the
		// message.
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	@Override
	public void newAccountEditOk(String title, String text) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showTextDialog(this, title, text);
	}

	@Override
	public void newAccountEditError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Account deleted: clears local data, returns exit=true to the caller as sign-out does,
	 * finishes, and opens the home screen in a new task.
	 */
	@Override
	public void deleteUserOk(String title, String text) {
		DataManager.sharedManager().deleteAll();
		Intent i = new Intent();
		i.putExtra("exit", true);
		setResult(RESULT_OK, i);
		finish();
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void deleteUserError(String error) {
		DialogHelper.showErrorDialog(this, error);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Success callbacks close the progress dialog, show a toast and leave the screen.
	 */
	@Override
	public void editAccountOk() {
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, "Usuario actualizado", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void editAccountError(String error) {
	}

	@Override
	public void editAccountWithAvatarOk(String url) {
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, "Usuario actualizado", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void editAccountWithAvatarError(String error) {
		DialogHelper.showErrorDialog(this, error);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void editAccountEditOk(String title, String text) {
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, "Usuario actualizado", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void editAccountEditError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}
}
