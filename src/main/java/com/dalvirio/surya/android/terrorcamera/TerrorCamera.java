package com.dalvirio.surya.android.terrorcamera;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.opencv.core.Core;

/**
 * The application: loads OpenCV's native library for the camera preview and holds the analytics
 * tracker that every screen uses.
 */
public class TerrorCamera extends Application {
	private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
	private static Tracker sTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		sTracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);
	}

	public static Tracker getGaTracker() {
		return sTracker;
	}
}
