/*
 * Hosts the stamp gallery. On first creation it clears the fragment back stack and places
 * FragmentStampGalleryDetail for index 0 in the fragment container under its tag. It also supplies
 * the callback objects that FragmentStampGalleryDetail and FragmentStampGalleryList request from
 * their activity, and each of them only has an empty onAttach. A banner ad is created, paused,
 * resumed and destroyed with the activity through AdUtil, and every call reads the banner type
 * from Pref again. A screen view is sent to Analytics on each onStart.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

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

public class ActivityStampGallery extends ActionBarActivity
implements FragmentStampGalleryDetail.FragmentStampGalleryDetailCallbackProvider,
FragmentStampGalleryList.FragmentStampGalleryListCallbackProvider
{
	// Google Analytics: screen label
	private static final String SCREEN_LABEL = "StampGallery Screen";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Analytics screen name is set before the onStart hit so that hit carries this label.
		super.onCreate(savedInstanceState);
        // Google Analytics: screen name
        TerrorCamera.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
        // ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.title_stampgallery);
		getSupportActionBar().setSubtitle(R.string.subtitle_stampgallery);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_colorPrimary_alpha))); 
		setContentView(R.layout.activity_stamp_gallery);
		// Only on first creation; after recreation the fragment manager restores the screen shown.
		if (savedInstanceState == null) {
			// Runs after setContentView, because the transaction needs the fragmentContainer view
			// to exist.
			initViews();
		}
        AdUtil.create(this, Pref.getBannerType(getApplicationContext()));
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

	@Override
	protected void onPause() {
		AdUtil.pause(this, Pref.getBannerType(getApplicationContext()));
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        AdUtil.resume(this, Pref.getBannerType(getApplicationContext()));
	}
	
	private void initViews() {
        // Delete all fragments in back stack
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Transaction
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// replace swaps out any fragment already in the container, and the tag lets the fragment
		// be found again by FRAGMENT_TAG.
		ft.replace(R.id.fragmentContainer,
				FragmentStampGalleryDetail.newInstance(0),
				FragmentStampGalleryDetail.FRAGMENT_TAG);
		ft.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is handled as back and reported as consumed. Every other item goes to super, and its
		// result is returned.
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Provider implementation of FragmentStampGalleryListCallbackProvider 
	 */
	@Override
	public FragmentStampGalleryList.FragmentCallback getFragmentStampGalleryListCallback() {
		// A new callback object is built on each call.
		return new FragmentStampGalleryList.FragmentCallback() {
			@Override
			public void onAttach(FragmentStampGalleryList fr) {
			}
		};
	}

	@Override
	public FragmentStampGalleryDetail.FragmentCallback getFragmentStampGalleryDetailCallback() {
		return new FragmentStampGalleryDetail.FragmentCallback() {
			@Override
			public void onAttach(FragmentStampGalleryDetail fr) { /* Do nothing */ }
		};
	}
	
}
