/*
 * Stand-in for the AdMob banner view. The ad service is not rebuilt: a request loads no ad, so
 * the view stays hidden and the listener hears nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		// No ad service here: nothing is loaded.
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		mAdListener = null;
	}
}
