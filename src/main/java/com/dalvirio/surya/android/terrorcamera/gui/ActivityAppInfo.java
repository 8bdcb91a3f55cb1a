/*
 * Shows an action bar with an up arrow whose home item acts as Back, and fills two text views with
 * the app's name and its version name and code.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.SystemUtil;

/**
 * App info: the app's name and version.
 */
public class ActivityAppInfo extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both calls are needed for the home icon to show the arrow and to send android.R.id.home
		// to onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.title_appinfo);
		// The views exist only after setContentView, and the version text then reads like "Ver.
		// 1.2 (12)".
		setContentView(R.layout.activity_appinfo);
		((TextView) findViewById(R.id.textView_title)).setText(R.string.app_name);
		((TextView) findViewById(R.id.textView_version)).setText("Ver. "
				+ SystemUtil.getAppVersionName(getApplicationContext()) + " ("
				+ SystemUtil.getAppVersionCode(getApplicationContext()) + ")");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up behaves as Back, so this screen returns to whichever screen opened it.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
