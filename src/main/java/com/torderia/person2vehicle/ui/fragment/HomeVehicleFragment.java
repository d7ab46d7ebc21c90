/*
 * Shows one vehicle's picture and, when the host is the vehicle list screen in edit mode, lets the
 * user replace it with a camera shot or a gallery image. onCreateView reads the vehicle id, list
 * flag, image string and vehicle type from the fragment arguments and keeps that Bundle, and
 * onResume redraws from the Bundle's "image" entry, so setImageUrl and onActivityResult write new
 * images back into it. openImageIntent picks a target file whose Uri survives recreation through
 * saved state, and onActivityResult works out which source answered and hands the chosen Uri to
 * the host activity's _vehicleAvatar.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.help.FileHelper;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.ui.GraphicsUtil;
import com.torderia.person2vehicle.ui.activity.RBMyVehiclesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeVehicleFragment extends Fragment {

	private ImageView image;
	long id;
	/**
	 * File the camera apps are told to write into; set by openImageIntent and saved in
	 * onSaveInstanceState so a recreated fragment can still find the photo.
	 */
	private Uri _outputFileUri;
	private String imageUrl;
	/**
	 * When true, taps cast the host to RBMyVehiclesActivity, so this fragment must then live
	 * inside that activity.
	 */
	boolean isVehicleList = false;
	Bundle bundle;
	public String oldImage;
	private String tipo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the pending camera target so a result that arrives after recreation still
			// resolves.
			_outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this file while the app may be killed.
		outState.putParcelable("outputFileUri", _outputFileUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pagina, container, false);
		image = (ImageView) view.findViewById(R.id.image);
		bundle = this.getArguments();
		// The arguments Bundle must be set; a fragment created without one fails here.
		id = bundle.getLong("id");
		isVehicleList = bundle.getBoolean("isVehicleList");
		oldImage = bundle.getString("image");
		tipo = bundle.getString("tipo");

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside the vehicle list a tap opens the edit screen for this id; inside it, the
				// picker opens only while the activity's isEditing flag is set, otherwise the tap
				// does nothing.
				if (!isVehicleList) {
					Intent i = new Intent(getActivity(), RBMyVehiclesActivity.class);
					i.putExtra("vehicle_edit", true);
					i.putExtra("vehicle_id", id);
					 getActivity().startActivity(i);
				} else if (((RBMyVehiclesActivity) getActivity()).isEditing) {
					openImageIntent();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the Bundle rather than oldImage so an image picked or set since creation is shown
		// again after resume.
		String strImage = bundle.getString("image");
		setImageByType(strImage);
		
	}
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Also writes into the Bundle so the next onResume shows this image; onCreateView must have
	 * run first, or bundle is still null.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		bundle.putString("image", imageUrl);
	}

	private void setImageByType(String strImage) {
		
		// The type string chooses the loader option set; "COCHE" and any unknown value share the
		// generic vehicle options.
		if(tipo.equals("COCHE"))
			ImageLoader.getInstance().displayImage(strImage, image, GraphicsUtil.getOptionsVehicleGenericoDefault());
		else if(tipo.equals("MOTO"))
			ImageLoader.getInstance().displayImage(strImage, image, GraphicsUtil.getOptionsMotoGenericoDefault());
		else if(tipo.equals("INDUSTRIAL"))
			ImageLoader.getInstance().displayImage(strImage, image, GraphicsUtil.getOptionsIndustrialGenericoDefault());
		else
			ImageLoader.getInstance().displayImage(strImage, image, GraphicsUtil.getOptionsVehicleGenericoDefault());
	}

	private void openImageIntent() {

		// Determine Uri of camera image to save.
		final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "P2V" + File.separator
				+ "images" + File.separator);
		// mkdirs simply does nothing when the folder already exists.
		root.mkdirs();
		// The millisecond timestamp gives each pick a new file, so an earlier photo is not
		// overwritten.
		final String fname = "p2v_avatar" + System.currentTimeMillis();
		final File sdImageMainDirectory = new File(root, fname);
		_outputFileUri = Uri.fromFile(sdImageMainDirectory);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// One explicit copy of the capture intent is built per camera app, each carrying
		// EXTRA_OUTPUT so every app writes to the same target file.
		final List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _outputFileUri);
			cameraIntents.add(intent);
		}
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
	 * Request code that onActivityResult matches before treating a result as a pick.
	 */
	public static final int INTENT_IMAGE_PICK = 169;

	private Uri _selectedImageUri = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// return from image PICK
		if (resultCode == Activity.RESULT_OK && requestCode == INTENT_IMAGE_PICK) {
			// Null data counts as the camera, whose photo is already in _outputFileUri; data with
			// no action counts as the gallery; otherwise the action decides, e.g.
			// ACTION_IMAGE_CAPTURE or "inline-data" means camera.
			boolean isCamera = true;
			if (data == null) {
				isCamera = true;
			} else {
				final String action = data.getAction();
				if (action == null) {
					isCamera = false;
				} else {
					isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("inline-data");
				}
			}
			if (isCamera) {
				_selectedImageUri = _outputFileUri;
			} else {
				_selectedImageUri = data == null ? null : data.getData();
			}

			// The old avatar is kept so it can be put back if reading the picked file throws
			// IOException.
			final Uri previousAvatar = ((RBMyVehiclesActivity) getActivity())._vehicleAvatar;
			((RBMyVehiclesActivity) getActivity())._vehicleAvatar = _selectedImageUri;

			if (_selectedImageUri != null) {
				Log.d("URL", _selectedImageUri.toString());
				// Uris from that gallery package are turned into a local file Uri when FileHelper
				// finds a path; otherwise the original Uri is kept.
				if (_selectedImageUri.toString().contains("com.google.android.gallery3d")) {
					final String picasaPath = FileHelper.getFilePathFromPicassa(_selectedImageUri);
					if (picasaPath != null) {
						_selectedImageUri = Uri.fromFile(new File(picasaPath));
					}
				}
				String filePath;

				try {
					if (_selectedImageUri.toString().startsWith("content://"))
						filePath = UriHelper.getPath(getActivity(), Uri.parse(_selectedImageUri.toString()));
					else
						filePath = _selectedImageUri.getPath();
					if (filePath != null) {
						// The picture is stored and shown only when a path resolves and FileHelper
						// returns a file; otherwise the activity keeps the new Uri but the view is
						// unchanged.
						final File f = FileHelper.getPictureSize300(getActivity(), filePath);
						if (f != null) {
							bundle.putString("image", _selectedImageUri.toString());
							setImageByType(_selectedImageUri.toString());

						}
					}
				} catch (IOException e) {
					((RBMyVehiclesActivity) getActivity())._vehicleAvatar = previousAvatar;
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private child manager by reflection so a later attach
			// does not reuse one bound to the old activity; if the field name is absent, the
			// RuntimeException ends the app.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
