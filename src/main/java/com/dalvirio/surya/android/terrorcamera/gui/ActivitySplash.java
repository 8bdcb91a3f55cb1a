/*
 * Splash screen that shows the title and version, runs LaunchConnectionLoader through the support
 * LoaderManager and routes on its Boolean result. onLoadFinished first compares the installed
 * version code with the required one from Pref and shows an update prompt if the app is older.
 * Otherwise a true result opens ActivityTitle, and a false result shows a connection-error dialog
 * whose OK button still opens ActivityTitle. Opening the title screen finishes the splash, and
 * both update-dialog buttons finish it too, so back never returns here.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.dalvirio.surya.android.terrorcamera.AppConfig;
import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.terrorcamera.util.LaunchConnectionLoader;
import com.dalvirio.surya.android.util.AlertDialogUtil;
import com.dalvirio.surya.android.util.SystemUtil;

public class ActivitySplash extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Boolean>{
	
	/**
	 * Overrided Methods 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_splash);
		// The views are set up before the loader starts, so the title and version show while the
		// check runs.
		initViews();
		initParameters();
		// Loader id 0 with no arguments. initLoader reuses an existing loader with this id after
		// recreation instead of starting a new check.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	// ****************************
	// Overrided LoaderManager Methods.
	// ****************************
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new LaunchConnectionLoader(getApplicationContext()); 
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// The version check takes priority over the connection result. For example, installed code
		// 5 with required code 6 shows the update dialog even when result is true.
		if (SystemUtil.getAppVersionCode(getApplicationContext()) < Pref.getAppRequiredVersion(getApplicationContext())) {
			showAppUpdateDialog();
		} else if (result) {
			showTitleActivity();
		} else {
			// show Connection Error Dialog
			AlertDialogUtil alert = AlertDialogUtil.createDialogWithSingleButton(R.string.msg_no_connection, android.R.string.ok, false);
			alert.setDialogCallback(new AlertDialogUtil.AlertDialogUtilCallback() {
				@Override
				public void OnClickPositiveButton() {
					showTitleActivity();
				}
				@Override
				public void OnClickNegativeButton() { /* Do nothing */ }
			});
			alert.show(getSupportFragmentManager());
		}
	}

	@Override
	public void onLoaderReset(Loader<Boolean> data) {
	}

	
	/**
	 * Init Parameters
	 */
	private void initParameters() {
	}
	
	/**
	 * Init Views
	 */
	private void initViews() {
		// Set Title
		((TextView)findViewById(R.id.textView_title)).setText(" " + getString(R.string.app_name) + " ");
		// Set Version
		((TextView)findViewById(R.id.textView_version)).setText(AppConfig.DEBUG ? "debugging..." : 
				" Ver. " + SystemUtil.getAppVersionName(getApplicationContext()) + " ");
		// Set Font
		AppUtil.setFont(getApplicationContext(), getWindow().getDecorView(),
				"hakidame.TTF", R.id.textView_title, R.id.textView_subTitle, R.id.textView_version);
	}

	/**
	 * Show Title Activity 
	 */
	private void showTitleActivity() {
		startActivity(new Intent(getApplicationContext(), ActivityTitle.class));
		// Finishing removes the splash from the back stack, so back from the title screen does not
		// return here.
		finish();
	}
	
	/**
	 * Show App Update Dialog
	 **/
	private void showAppUpdateDialog() {
		AlertDialogUtil dialog 
		= AlertDialogUtil.createDialogWithTwoButtons(R.string.msg_pls_update, android.R.string.yes, android.R.string.cancel, false);
		dialog.setDialogCallback(new AlertDialogUtil.AlertDialogUtilCallback() {
			@Override
			public void OnClickPositiveButton() {
				// go to play store
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
				finish();
			}
			@Override
			public void OnClickNegativeButton() {
				finish();
			}
		});
		dialog.show(getSupportFragmentManager());
	}
}
