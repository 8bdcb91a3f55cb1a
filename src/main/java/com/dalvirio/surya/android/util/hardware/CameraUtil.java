package com.dalvirio.surya.android.util.hardware;

import android.content.Context;
import android.hardware.Camera;
import android.preference.PreferenceManager;

/**
 * Which camera to use: the chosen facing is kept in preferences, the back one by default.
 */
public class CameraUtil {
	private static final String KEY_CAMERA_FACING = "camera_facing";

	public static int getCameraFacing(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(KEY_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static void setCameraFacing(Context context, int facing) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_CAMERA_FACING, facing).commit();
	}

	/** The id of the camera with the chosen facing, else 0. */
	public static int getCameraId(Context context) {
		int id = findCamera(getCameraFacing(context));
		return id < 0 ? 0 : id;
	}

	public static boolean hasBackCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
	}

	public static boolean hasFrontCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}
}
