package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Gets a photo from the camera app or from a gallery for the cut screen. The activity passes its
 * onActivityResult on to receiveImage.
 */
public class ImageGetter {
	public static final int REQUEST_CAMERA = 0x1001;
	public static final int REQUEST_GALLERY = 0x1002;

	private static final String CAMERA_FILE = "camera.jpg";
	private static final String PICKED_FILE = "picked_image";

	/** Asks the camera app for a photo, written into the app's external cache. */
	public static void openCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile(activity)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void openGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The photo of a finished request: the camera's file, or the picked image copied into a file
	 * of the app. null for a cancel, a failed copy or a request that is not ours.
	 */
	public static File receiveImage(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == REQUEST_CAMERA) {
			File file = getCameraFile(activity);
			return file.exists() ? file : null;
		}
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			File file = activity.getFileStreamPath(PICKED_FILE);
			try {
				FileUtil.copyStream(activity.getContentResolver().openInputStream(data.getData()), file);
				return file;
			} catch (IOException e) {
				Logger.e("picked image not copied", e);
			}
		}
		return null;
	}

	private static File getCameraFile(Activity activity) {
		return new File(activity.getExternalCacheDir(), CAMERA_FILE);
	}
}
