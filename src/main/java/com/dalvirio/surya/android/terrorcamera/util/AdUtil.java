/*
 * An activity's banner lives as the first child of R.id.adContainer, and that child is the only
 * state kept. create puts it there, and resume, pause and destroy find it again through findAdView
 * with the same type check. Callers are expected to pass one type to all four calls, so a type
 * other than "admob" turns every call into a no-op.
 */
package com.dalvirio.surya.android.terrorcamera.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirio.surya.android.terrorcamera.AppConfig;
import com.dalvirio.surya.android.terrorcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner ad in an activity's R.id.adContainer. Type "admob" shows an AdMob banner; any other
 * type, or an activity without the container, shows none.
 */
public class AdUtil {

	public static void create(Activity activity, String type) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.adContainer);
		if (!"admob".equals(type) || container == null) {
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		// Clearing the container makes a second create replace the banner and keeps the AdView at
		// child 0, where findAdView looks for it.
		container.removeAllViews();
		container.addView(adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		// Only when AppConfig.DEBUG is true does the request name the test device.
		if (AppConfig.DEBUG) {
			builder.addTestDevice("YOUR_TEST_DEVICE_ID");
		}
		adView.loadAd(builder.build());
	}

	public static void resume(Activity activity, String type) {
		AdView adView = findAdView(activity, type);
		if (adView != null) {
			adView.resume();
		}
	}

	public static void pause(Activity activity, String type) {
		AdView adView = findAdView(activity, type);
		if (adView != null) {
			adView.pause();
		}
	}

	public static void destroy(Activity activity, String type) {
		AdView adView = findAdView(activity, type);
		if (adView != null) {
			adView.destroy();
		}
	}

	private static AdView findAdView(Activity activity, String type) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.adContainer);
		// The type is checked again so a screen whose banner type changed does not drive an AdView
		// it was not meant to have.
		if (!"admob".equals(type) || container == null || container.getChildCount() == 0) {
			return null;
		}
		View child = container.getChildAt(0);
		// A child that is not an AdView means no banner was made here, and returning null keeps
		// the lifecycle calls as no-ops.
		return child instanceof AdView ? (AdView) child : null;
	}
}
