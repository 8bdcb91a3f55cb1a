/*
 * Main title screen. It sets up error reporting, a Volley request queue, two icon-ad cells and an
 * interstitial ad, and on first creation shows FragmentTitle. It acts as callback provider for
 * FragmentTitle, FragmentPrank, FragmentAdPager and DialogCreateStamp. It shares its one
 * RequestQueue with the title and ad-pager fragments and restyles the action bar whenever the
 * title or prank fragment resumes. Choosing camera or gallery in DialogCreateStamp starts
 * ImageGetter; when a file comes back in onActivityResult, ActivityCut is opened with its path.
 * Back at the root first tries the interstitial ad chosen by Pref and exits normally only when no
 * ad is shown.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.TerrorCamera;
import com.dalvirio.surya.android.terrorcamera.adpager.FragmentAdPager;
import com.dalvirio.surya.android.util.ErrorReporter;
import com.dalvirio.surya.android.util.ImageGetter;
import com.kskkbys.rate.RateThisApp;

import java.io.File;
import java.util.Locale;

import jp.beyond.sdk.Bead;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

import net.nend.android.NendAdInterstitial;

public class ActivityTitle extends ActionBarActivity
implements FragmentTitle.FragmentCallbackProvider, FragmentPrank.FragmentCallbackProvider,
FragmentAdPager.FragmentCallbackProvider, DialogCreateStamp.FragmentCallbackProvider
{
	// Google Analytics: screen label
	private static final String SCREEN_LABEL = "Title Screen";
	// Volley Request Queue
  private RequestQueue mRequestQueue;
	// Asta Icon Loader
	private IconLoader<Integer> myIconLoader;
	// Beads
  private Bead mBeadExit = null;
  
	
	/* (Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Google Analytics: screen name
        TerrorCamera.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
        ErrorReporter.setup(getApplicationContext());
        ErrorReporter.bugreport(this, R.drawable.ic_launcher, getResources().getStringArray(R.array.error_reporter));
        // One queue per activity instance, built on the application context. The fragment
        // callbacks hand it out and onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
		setContentView(R.layout.activity_title);
		// Must follow setContentView, because initAsta looks up the icon cells by id.
		initAsta();
		// Only on first creation; after recreation the fragment manager restores the screen shown.
		if (savedInstanceState == null) {
			initViews();
		}
        // Unlike initViews, this runs on every creation, including recreation.
        initInterStitialAd();
	}
	
	private void initAsta() {
		// Creates the loader at most once per activity instance.
		if (myIconLoader == null) {
			int[] cellRids = { R.id.myCell1, R.id.myCell2 };
			// Initialize IconLoader
			myIconLoader = new IconLoader<Integer>("YOUR_ASTA_SPOT_ID", this);
			// Refresh time
			myIconLoader.setRefreshInterval(10);

			// Cell initialize
			for (int i = 0; i < cellRids.length; i++) {
				// Each cell found by id is registered with the loader so that startLoading in
				// onResume fills it.
				IconCell cell = (IconCell) this.findViewById(cellRids[i]);
				cell.addToIconLoader(myIconLoader);
				if (Locale.getDefault().equals(Locale.JAPAN)) {
					// TextColor
					cell.setTitleColor(0x00000000);
					// ShadowColor
					cell.setTitleShadowColor(0x00000000);
				} else {
					// TextColor
					cell.setTitleColor(0x00000000);
					// ShadowColor
					cell.setTitleShadowColor(0x00000000);
				}
			}
		}
	}

  /**
   * Init Ad
   */
  private void initInterStitialAd() {
    // The type is read here once for loading; showInterstitialAd reads the preference again
    // instead of reusing this value.
    final String type = Pref.getInterStitialAdType(getApplicationContext());
    // "none" loads nothing, "nend" loads a nend interstitial, and "bead" or any other value
    // creates and requests a Bead exit ad.
    if (!type.equals("none")) {
      if (type.equals("nend")) {
        // nendのインタースティシャル広告の読込
        NendAdInterstitial.loadAd(getApplicationContext(), "YOUR_NEND_API_KEY", 0);
      }
      // Get Beads eXit Ad Instance
      else if (type.equals("bead")) {
        mBeadExit = Bead.createExitInstance("YOUR_BEAD_APP_ID");
        // New Ad Request
        mBeadExit.requestAd(this);
      } else {
        mBeadExit = Bead.createExitInstance("YOUR_BEAD_APP_ID");
        mBeadExit.requestAd(this);
      }
    }
  }
   
	@Override
	public void onResume() {
		super.onResume();
		// Loading starts on resume and stops on pause, so icon refreshes run only while the screen
		// is in the foreground. The loader is created in onCreate, so it is never null here.
		myIconLoader.startLoading();
	}
	
	@Override
	protected void onPause() {
		myIconLoader.stopLoading();
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TerrorCamera.getGaTracker().send(MapBuilder.createAppView().build());
		// Runs on each start; RateThisApp decides whether the rate dialog actually appears.
		RateThisApp.showRateDialogIfNeeded(this);
	}
	
	@Override
	protected void onDestroy() {
    // beadsExit ad destory
    if (mBeadExit != null) {
      // A Bead instance exists only when initInterStitialAd chose a Bead type.
      mBeadExit.endAd();
    }
		// Stops the queue's dispatcher threads; each creation starts a queue of its own.
		mRequestQueue.stop();
		super.onDestroy();
	}
	
	/*
	 * (Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// While entries remain on the back stack, back pops them as usual; only at the root is the
		// exit intercepted for an ad.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			// show interstitial ad
      if (!showInterstitialAd()) {
        super.onBackPressed();
      }
		}
	}
  
  /**
   * show interstitial ad
   */
  private boolean showInterstitialAd() {
    // Returns true only when the type is not "none" and showing the ad raised no exception; for
    // "nend" it returns true straight after showFinishAd. A Bead showAd that throws, including a
    // null mBeadExit when no Bead instance was created, returns false, so onBackPressed exits
    // normally. Type "none" also returns false.
    boolean ret = false;
    final String type = Pref.getInterStitialAdType(getApplicationContext());
    if (!type.equals("none")) {
      if (type.equals("nend")) {
        // nendのインタースティシャル広告の表示
        NendAdInterstitial.showFinishAd(this);
      }
      else if (type.equals("bead")) {
        // beadsExit floatingAd
        try {
          mBeadExit.showAd(this);
        } catch (Exception e) {
          e.printStackTrace();
          return ret;
        }
      } else {
        try {
          mBeadExit.showAd(this);
        } catch (Exception e) {
          e.printStackTrace();
          return ret;
        }
      }
      ret = true;
    }
    return ret;
  }
  
	
	/**
	 * Init Views 
	 */
	private void initViews() {
        // Delete all fragments in back stack
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Transaction
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.fragmentContainer,
				FragmentTitle.newInstance(),
				FragmentTitle.FRAGMENT_TAG);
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
	 * Provider implementation of FragmentTitleCallbackProvider 
	 */
	@Override
	public FragmentTitle.FragmentCallback getFragmentTitleCallback() {
		// Each fragment styles the bar in its own onResume, so going back from the prank screen to
		// the title restores the title's look.
		return new FragmentTitle.FragmentCallback() {
			@Override
			public void onAttach(FragmentTitle fr) {
			}

      @Override
      public RequestQueue getRequestQueue() {
        // The same queue is shared with FragmentAdPager, so both send requests through one
        // dispatcher.
        return mRequestQueue;
      }

			@Override
			public void onResume() {
				// The bar is null-checked because getSupportActionBar can return null when no
				// action bar is present.
				ActionBar actionbar = getSupportActionBar();
				if (actionbar != null) {
					// The title screen hides Up and shows a transparent bar with no title.
					actionbar.setDisplayHomeAsUpEnabled(false);
					actionbar.setHomeButtonEnabled(false);
		              actionbar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					actionbar.setTitle(null);
				}
			}
		};
	}
	
	/**
	 * Provider implementation of FragmentPrankCallbackProvider 
	 */
	@Override
	public FragmentPrank.FragmentCallback getFragmentPrankCallback() {
		return new FragmentPrank.FragmentCallback() {
			@Override
			public void onResume() {
				ActionBar actionbar = getSupportActionBar();
				if (actionbar != null) {
					// The prank screen shows Up, a colored bar and its own title, undoing what the
					// title callback set.
					actionbar.setDisplayHomeAsUpEnabled(true);
					actionbar.setHomeButtonEnabled(true);
		              actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_colorPrimary_alpha))); 
					actionbar.setTitle(R.string.title_prank);
				}
			}
			@Override
			public void onAttach(FragmentPrank fr) { /* Do nothing */ }
		};
	}
	
	/**
	 * Provider implement AdPagerCallbackProvider
	 */
	@Override
	public FragmentAdPager.FragmentCallback getFragmentAdPagerCallback() {
		return new FragmentAdPager.FragmentCallback() {
			@Override
			public void onAttach(FragmentAdPager fr) {
			}
			@Override
			public RequestQueue getRequestQueue() {
			  return mRequestQueue;
			}
		};
	}

	/**
	 * Provide Callback functions of DialogCreateStamp
	 */
	@Override
	public DialogCreateStamp.FragmentCallback getDialogCreateStampCallback() {
		return new DialogCreateStamp.FragmentCallback() {
			@Override
			public void onAttach(DialogCreateStamp fr) {
			}

			@Override
			public void onSelect(int actionId) {
				// The ids come from DialogCreateStamp.onClick; any other id is ignored.
				if (actionId == R.id.action_camera) {
					// open camera
					ImageGetter.openCamera(ActivityTitle.this);
				} else if (actionId == R.id.action_gallery) {
					// open gallery
					ImageGetter.openGallery(ActivityTitle.this);
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result passes through ImageGetter, including results from unrelated
		// request codes; a null file means there is nothing to open.
		File file = ImageGetter.receiveImage(this, requestCode, resultCode, data);
		if (file != null) {
			Intent intent =	new Intent(this, ActivityCut.class);
			// ActivityCut receives the absolute image path under the extra key "filepath".
			intent.putExtra("filepath", file.getAbsolutePath());
			startActivity(intent);
		}
	}
	
}
