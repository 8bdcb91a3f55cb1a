/*
 * Shows the saved-image gallery in one activity, with the detail pager and the thumbnail grid
 * swapping each other inside fragmentContainer. On a fresh start it puts a detail pager opened at
 * the first image into that container. It also sets up the action bar for up navigation and drives
 * the banner ad through create, resume, pause and destroy, reading the banner type from Pref on
 * each call. It implements both fragments' callback-provider interfaces, which each fragment
 * checks for when it attaches.
 */
package com.dalvirio.surya.android.util.mygallery;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.TerrorCamera;
import com.dalvirio.surya.android.terrorcamera.util.AdUtil;

public class ActivityMyGallery extends ActionBarActivity implements
		FragmentMyGalleryDetail.FragmentCallbackProvider,
		FragmentMyGalleryList.FragmentCallbackProvider {

	/**
	 * アナリティクス用のスクリーンラベル
	 */
	private static final String SCREEN_LABEL = "MyGallery Screen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen name is set here so that the app-view hit sent later in onStart carries this
		// label.
		TerrorCamera.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setSubtitle(R.string.title_mygallery);
		getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.actionbar_colorPrimary_alpha)));

		setContentView(R.layout.activity_mygallery);

		// After recreation the fragment manager restores the fragment that was showing, so adding
		// a new one would stack a second copy on top of it.
		if (savedInstanceState == null) {
			initViews();
		}

		AdUtil.create(this, Pref.getBannerType(getApplicationContext()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdUtil.resume(this, Pref.getBannerType(getApplicationContext()));
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, and it is destroyed before super.onDestroy, while
		// the activity is still fully alive.
		AdUtil.pause(this, Pref.getBannerType(getApplicationContext()));
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TerrorCamera.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {
		AdUtil.destroy(this, Pref.getBannerType(getApplicationContext()));
		super.onDestroy();
	}


	private void initViews() {
		// Clearing the whole back stack makes the detail page the root entry, so Back from it
		// leaves the activity.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Position 0 opens the pager on the first file of the saved-image list.
		ft.replace(R.id.fragmentContainer,
				FragmentMyGalleryDetail.newInstance(0),
				FragmentMyGalleryDetail.FRAGMENT_TAG);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back. From a detail page opened from the grid it returns to the
			// grid, and from a root page it finishes the activity.
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}


	@Override
	public FragmentMyGalleryList.FragmentCallback getFragmentMyGalleryListCallback() {
		// Each fragment calls onAttach on the returned callback right after it attaches, so a
		// non-null callback is required even though its body is empty.
		return new FragmentMyGalleryList.FragmentCallback() {
			@Override
			public void onAttach(FragmentMyGalleryList fragment) {
			}
		};
	}


	@Override
	public FragmentMyGalleryDetail.FragmentCallback getFragmentMyGalleryDetailCallback() {
		return new FragmentMyGalleryDetail.FragmentCallback() {
			@Override
			public void onAttach(FragmentMyGalleryDetail fragment) {
			}
		};
	}


}
