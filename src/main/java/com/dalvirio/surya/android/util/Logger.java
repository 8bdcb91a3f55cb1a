package com.dalvirio.surya.android.util;

import android.util.Log;

/**
 * android.util.Log under one tag. A null message (an exception without one) is logged as "null".
 */
public class Logger {
	private static final String TAG = "TerrorCamera";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
