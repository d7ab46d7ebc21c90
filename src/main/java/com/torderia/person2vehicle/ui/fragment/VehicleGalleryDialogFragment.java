/*
 * A dialog grid of vehicle picture URIs that is either read-only or lets the user add pictures
 * from a camera or a content picker, up to eight. The caller passes URIs with setGalleryList and
 * may set a callback, which receives every adapter item in a new list when OK is pressed.
 * openImageIntent creates a target file for the camera and launches a chooser. onActivityResult
 * then takes that file or the returned content URI and adds it to the adapter. checkLimitPictures
 * runs after adapter changes and disables the add button once eight entries exist. outputFileUri
 * is saved across recreation so a camera result can still find its file.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.VehicleGalleryGridViewAdapter;
import com.torderia.person2vehicle.help.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VehicleGalleryDialogFragment extends DialogFragment {
	/**
	 * Adding is allowed while the adapter holds fewer than this many items.
	 */
	private final static int MAX_PICTURES = 8;
	private VehicleGalleryDialogFragmentCallback callback;
	private GridView gvGallery;
	private Button bAddPicture;
	private Button bOk;
	/**
	 * File the camera is asked to write to. It is set before the chooser starts and read when the
	 * result comes back.
	 */
	private Uri outputFileUri;	
	private static final int INTENT_IMAGE_PICK = 0;
	private VehicleGalleryGridViewAdapter adapter;
	
	private boolean isOnlyShow = false;
	/**
	 * Result of the last limit check; onActivityResult also reads it before adding a picture.
	 */
	private boolean addMorePictures = true;
	/**
	 * List given before the view exists; its items are added to the adapter in onCreateView.
	 */
	private List<String> gallery = null;
	private static final String STATE_OUTPUT_FILE_URI = "outputFileUri";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera target after recreation, since the result may come back to a new
			// instance.
			outputFileUri = savedInstanceState.getParcelable(STATE_OUTPUT_FILE_URI);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_OUTPUT_FILE_URI, outputFileUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_vehicle_gallery, container);

		getDialog().setTitle(R.string.title_dialog_fragment_gallery_vehicles);

		adapter = new VehicleGalleryGridViewAdapter(getActivity(),
				R.layout.adapter_vehicle_gallery);
		adapter.setOnlyShow(isOnlyShow);

		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi") 
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The width is only known after the first layout, because getWidth returns 0
				// before that. Each column gets half of it, and the listener removes itself so
				// this runs once. The removal method was renamed in API 16, hence the version
				// branch.
				adapter.setWightColumn(view.getWidth() / 2);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

			}
		});

		// Adds the items of a list given before the view was created.
		if(gallery != null && !gallery.isEmpty()) {
			for (String s: gallery) {
				adapter.add(s);
			}
		}

		gvGallery = (GridView) view.findViewById(R.id.gv_gallery);
		gvGallery.setAdapter(adapter);

		bAddPicture = (Button) view
				.findViewById(R.id.b_add_picture);
		bOk = (Button) view
				.findViewById(R.id.b_ok);

		// Sets the initial button state; the observer then keeps it current as items are added or
		// removed.
		checkLimitPictures();
		// A removed picture frees a place again.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				checkLimitPictures();
			}
		});
		
		return view;
	}

	public interface VehicleGalleryDialogFragmentCallback {
		public void setGallery(ArrayList<String> gallery);
	}

	public void setCallback(VehicleGalleryDialogFragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The listeners are set again on every resume. OK dismisses the dialog whether or not a
		// callback is set.
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					ArrayList<String> pictures = new ArrayList<String>();
					for (int i = 0; i < adapter.getCount(); i++) {
						pictures.add((String) adapter.getItem(i));
					}
					callback.setGallery(pictures);
				}
				
				dismiss();
			}
		});
		bAddPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImageIntent();
			}
		});
		
		// isOnlyShow is read at each resume, so setOnlyShow must come before the dialog is shown
		// to hide the button.
		if (isOnlyShow) {
			bAddPicture.setVisibility(View.GONE);
		}
	}
	
	public void setOnlyShow(boolean isOnlyShow) {
		this.isOnlyShow = isOnlyShow;
		// Before onCreateView the adapter is null, and the flag is applied when the adapter is
		// created.
		if (adapter != null) {
			adapter.setOnlyShow(isOnlyShow);
		}
	}
	
	public void checkLimitPictures() {
		int countFiles = 0;
		if(adapter != null){
			countFiles = adapter.getCount();
		}
		// With 7 items adding stays enabled; at 8 it is disabled.
		addMorePictures = countFiles < MAX_PICTURES;
		
		if(bAddPicture != null) {
			bAddPicture.setEnabled(addMorePictures);
		}
	}

	public void setGalleryList(ArrayList<String> gallery) {
		this.gallery = gallery;
		
		// Each call appends the whole list to an existing adapter, so earlier items are kept
		// rather than replaced.
		if(adapter != null) {
			if(this.gallery != null && !this.gallery.isEmpty()) {
				for (String s: this.gallery) {
					adapter.add(s);
				}
			}
		}
		
		checkLimitPictures();
	}
	
	private void openImageIntent() {
		// Determine Uri of camera image to save.
		File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
		root.mkdirs();
		final String fname = "vehicle"+ System.currentTimeMillis();
		final File sdImageMainDirectory = new File(root, fname);
		outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getActivity().getPackageManager();
		// Builds one explicit capture intent per camera activity, each carrying EXTRA_OUTPUT so
		// the photo is written to outputFileUri. These are offered in the chooser next to the
		// content picker.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, INTENT_IMAGE_PICK); // Select a
																	// photo
																	// intent
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_IMAGE_PICK) {
				final boolean isCamera;
				// A camera result may come back with null data, or with a capture or "inline-data"
				// action. A picker result carries a data URI and has no action.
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

				Uri selectedImageUri;
				if (isCamera) {
					selectedImageUri = outputFileUri;
				} else {
					selectedImageUri = data != null ? data.getData() : null;
				}

				// The limit is checked again, so a result that arrives when eight items are
				// already present is dropped.
				if (addMorePictures && selectedImageUri != null) {
					// A URI containing this authority is turned into a file URI via FileHelper. If
					// no path is found, the original URI is kept.
					if(selectedImageUri.toString().contains("com.google.android.gallery3d")) {
						String picasaPath = FileHelper.getFilePathFromPicassa(selectedImageUri);
						if(picasaPath != null) {
							selectedImageUri = Uri.fromFile(new File(picasaPath));
						}
					}

					adapter.add(selectedImageUri.toString());
				}
				
				checkLimitPictures();
			}
		}
	}
}
