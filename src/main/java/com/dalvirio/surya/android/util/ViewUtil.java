package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.Toast;

public class ViewUtil {

	/** Keeps the screen on while the activity shows, or lets it turn off again. */
	public static void setBackLightAlwaysOn(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Shows a short toast; callable from any thread. */
	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int rid) {
		showToast(context, context.getString(rid));
	}

	public static boolean isPortrait(Context context) {
		return SystemUtil.isPortrait(context);
	}

	/** Has the media scanner add a saved JPEG to the media store, so that galleries list it. */
	public static void addImageToGallery(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
	}

	/** Removes a deleted file's entry from the media store. */
	public static void deleteGalleryFile(ContentResolver resolver, String path) {
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[] { path });
	}
}
