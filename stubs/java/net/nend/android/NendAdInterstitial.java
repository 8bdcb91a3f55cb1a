/*
 * Stand-in for the nend ad SDK's interstitial. The ad service is not rebuilt: loadAd loads
 * nothing, and showFinishAd only asks whether to exit, finishing the activity on yes.
 */
package net.nend.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NendAdInterstitial {

	public static void loadAd(Context context, String apiKey, int spotId) {
	}

	public static void showFinishAd(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
}
