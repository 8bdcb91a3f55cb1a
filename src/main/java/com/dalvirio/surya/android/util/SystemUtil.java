package com.dalvirio.surya.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class SystemUtil {

	/** versionCode from the app's own manifest. */
	public static int getAppVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** versionName from the app's own manifest. */
	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
