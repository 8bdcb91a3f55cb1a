/*
 * Stand-in for the Bead ad SDK's exit ad. The ad service is not rebuilt: requestAd loads nothing,
 * and showAd only asks whether to exit, finishing the activity on yes, so Back still leaves.
 */
package jp.beyond.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Bead {
	private final String mAppId;
	private AlertDialog mDialog;

	private Bead(String appId) {
		mAppId = appId;
	}

	public static Bead createExitInstance(String appId) {
		return new Bead(appId);
	}

	public void requestAd(Activity activity) {
	}

	public void showAd(final Activity activity) {
		mDialog = new AlertDialog.Builder(activity)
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

	public void endAd() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
