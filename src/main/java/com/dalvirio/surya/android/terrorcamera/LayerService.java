/*
 * Each start command re-arms one delayed callback on the main-thread Handler, reading the delay
 * from Pref. When it fires, the image file named in Pref is decoded into a full-screen ImageView,
 * which is added to the WindowManager as its own window. mLayer holds that view so that a later
 * show, a touch or onDestroy removes the one window that was added. Pref is read twice, at start
 * for the delay and at show time for the file.
 */
package com.dalvirio.surya.android.terrorcamera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The prank: waits the seconds stored in Pref, then shows the stored stamp over the whole screen,
 * above every app. A touch removes it and stops the service.
 */
public class LayerService extends Service {
	private final Handler mHandler = new Handler();
	private WindowManager mWindowManager;
	private View mLayer;

	private final Runnable mShowLayer = new Runnable() {
		@Override
		public void run() {
			showLayer();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Clearing any pending callback first means a repeated start restarts the countdown
		// instead of queuing a second show.
		mHandler.removeCallbacks(mShowLayer);
		// Seconds become milliseconds as a long, so the default of 15 becomes 15000 ms.
		mHandler.postDelayed(mShowLayer, Pref.getPrankTime(this) * 1000L);
		// If the process is killed, the system does not recreate the service, so a pending show is
		// lost.
		return START_NOT_STICKY;
	}

	private void showLayer() {
		// Drops the overlay from an earlier show so that only one window is ever added.
		removeLayer();
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// When the file does not decode, the view has no image but still covers the screen and
		// still takes the touch.
		imageView.setImageBitmap(BitmapFactory.decodeFile(Pref.getPrankFilepath(this)));
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				removeLayer();
				stopSelf();
				return true;
			}
		});
		// From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY, and older releases use
		// the system alert type. Both need the overlay permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				type, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(imageView, params);
		// Set only after addView returns, so removeLayer never removes a view that was not added.
		mLayer = imageView;
	}

	private void removeLayer() {
		if (mLayer != null) {
			mWindowManager.removeView(mLayer);
			mLayer = null;
		}
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mShowLayer);
		removeLayer();
		super.onDestroy();
	}
}
