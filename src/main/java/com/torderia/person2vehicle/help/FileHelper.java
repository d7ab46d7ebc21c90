/*
 * Local file helpers. They look up a MIME type from a URL's extension, search a fixed
 * external-storage cache directory depth-first for a photo, shrink large pictures into a JPEG in
 * the app cache, and read a raw resource as text. Shrinking decodes the image bounds first, picks
 * a sample size from them, then decodes, rotates and writes the result.
 */
package com.torderia.person2vehicle.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileHelper {

	private final static String LOG_TAG = FileHelper.class.getSimpleName();

	/**
	 * Get the mime type of r file base on url
	 * 
	 * @param url
	 * @return
	 */
	public static String getMimeType(String url) {
		String type = null;
		// The result is null when the URL has no extension or no type is registered for it.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Get de path of image in Picassa
	 * 
	 * @param uri
	 * @return String
	 */
	public static String getFilePathFromPicassa(Uri uri) {

		// The last path segment of the URI is the search pattern: for a URI ending in /1234, any
		// file whose name contains 1234 matches.
		StringBuilder contentProviderPath = new StringBuilder(uri.toString());
		int beginningIndex = contentProviderPath.lastIndexOf("/");
		String fileNameWithoutExt = contentProviderPath.subSequence(
				beginningIndex + 1, contentProviderPath.length()).toString();

		String externalPath = Environment.getExternalStorageDirectory()
				.getPath();
		Log.d("EXTERNAL PATH", externalPath);
		File path = new File(externalPath
				+ "/Pictures/cache/com.google.android.googlephotos");

		return walkDirectoryRecursivelySearchingForFile(fileNameWithoutExt,
				path);
	}

	/**
	 * Recursive search
	 * 
	 * @param pattern
	 * @param dir
	 * @return
	 */
	private static String walkDirectoryRecursivelySearchingForFile(
			String pattern, File dir) {
		// The search is depth-first, so a subdirectory is searched fully before later entries, and
		// the first match returned wins. listFiles gives no fixed order, and an unreadable
		// directory yields null and is skipped.
		File[] listFile = dir.listFiles();
		String filePath = null;
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					filePath = walkDirectoryRecursivelySearchingForFile(
							pattern, listFile[i]);
					if (filePath != null)
						return filePath;
				} else {
					if (listFile[i].getName().contains(pattern)) {
						filePath = listFile[i].getAbsolutePath();
						return filePath;
					}
				}

			}
		}

		return filePath;
	}

	/**
	 * Used both as the byte size above which a picture is compressed and as the target pixel
	 * count.
	 */
	private final static double MAX_SIZE_PICTURE = 300000.0;

	/**
	 * Returns the file unchanged when it is 300000 bytes or smaller. Otherwise it returns a new
	 * JPEG in the cache directory, or null if decoding gives no bitmap.
	 */
	public static File getPictureSize300(Context context, String pathPicture) throws IOException {
		File f = new File(pathPicture);
		long size = 0;

		if (f != null) {
			size = f.length();
		}
		if (size > MAX_SIZE_PICTURE && size != 0) {
			File fCompress = File.createTempFile(f.getName(), "compress.jpeg",
					context.getCacheDir());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only reads the dimensions into outHeight and outWidth, without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathPicture, options);

			options.inJustDecodeBounds = false;

			Log.d(LOG_TAG, String.format(
					"OptionSize: %d, OptionHeight: %d, OptionWidht: %d", size,
					options.outHeight, options.outWidth));

			double sizeOut = MAX_SIZE_PICTURE;
			Log.d(LOG_TAG, String.format("sizeOut: %f", sizeOut));

			// The outHeight terms cancel, so heightOut is the square root of 300000, about 547.7.
			double heightOut = Math.sqrt((options.outHeight * sizeOut) / options.outHeight);
			Log.d(LOG_TAG, String.format("heightOut %f", heightOut));

			double widhtOut = (int) (sizeOut / heightOut);
			Log.d(LOG_TAG, String.format("widhtOut: %f", widhtOut));

			// Example: a 3000-pixel-tall image gives 3000 / 547.7 ≈ 5.48, which rounds to 5 for
			// the second decode.
			options.inSampleSize = Math.round(options.outHeight / (float) heightOut);
			Log.d(LOG_TAG, String.format("inSampleSize: %d", options.inSampleSize));

			Bitmap bOut = BitmapFactory.decodeFile(pathPicture,
					options);


			int orientacion = Utils.getOrientation(f.getAbsolutePath());
			// Only 90, 180 and 270 trigger a rotation; any other value keeps the bitmap as
			// decoded.
			if (orientacion == 90 || orientacion == 180 || orientacion == 270) {
				bOut = Utils.rotateBitmap(bOut, orientacion);
			 }

			OutputStream os = new FileOutputStream(fCompress);
			if (bOut != null && os != null) {
				// Quality 100 keeps full JPEG quality, so the size drop comes from subsampling.
				bOut.compress(Bitmap.CompressFormat.JPEG, 100, os); // CompressFormat.JPEG
																	// o
																	// PNG
				os.close();
				f = new File(fCompress.getAbsolutePath());

				Log.d(LOG_TAG,
						String.format(
								"Compress size: %d, Density: %s, Height: %d, Width: %d",
								fCompress.length(), bOut.getConfig(),
								bOut.getHeight(), bOut.getWidth()));
			}else{
                os.close();
				return null;
			}
		}

		return f;
	}

	/**
	 * Reads the whole resource as text. The reader is closed in finally, and any failure to close
	 * it is ignored.
	 */
	public static String readFromFile(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(
				resourceId);

		BufferedReader input = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			return readFromFile(input, "Resource id: " + resourceId);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readFromFile(BufferedReader input, String fileName) {
		StringBuilder contents = new StringBuilder();
		String line = null;

		try {
			while ((line = input.readLine()) != null) {
				contents.append(line);
				// A separator follows every line, including the last one; a read error stops the
				// loop and returns the text read so far.
				contents.append(System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException fileNotFound) {
		} catch (IOException io) {
		}

		return contents.toString();
	}

}
