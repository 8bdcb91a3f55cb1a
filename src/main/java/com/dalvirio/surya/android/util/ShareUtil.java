package com.dalvirio.surya.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ShareUtil {
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	/** Whether the app with this package name is installed. */
	public static boolean hasApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the Twitter app's search for the given words, such as a hashtag. */
	public static void searchOnTwitter(Context context, String query) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/search?q=" + Uri.encode(query)));
		intent.setPackage(TWITTER_PACKAGE);
		context.startActivity(intent);
	}
}
