/*
 * Stand-in for the RateThisApp library (not served by any registry): counts the starts it is
 * called on and, from the fifth on until answered, asks the user to rate the app. Rate opens the
 * app's store page, No stops asking, Later asks again at a later start.
 */
package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
	private static final String PREF_NAME = "RateThisApp";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_ANSWERED = "answered";
	private static final int LAUNCHES_BEFORE_ASKING = 5;

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref.getBoolean(KEY_ANSWERED, false)) {
			return;
		}
		int count = pref.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		pref.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
		if (count < LAUNCHES_BEFORE_ASKING) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_ANSWERED, true).apply();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
							// No store app on this device.
						}
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_ANSWERED, true).apply();
					}
				})
				.setNeutralButton("Later", null)
				.show();
	}
}
