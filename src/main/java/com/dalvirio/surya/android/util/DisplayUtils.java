/*
 * Converts dp to pixels and reports the screen size in pixels, all from the context's
 * DisplayMetrics.
 */
package com.dalvirio.surya.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int convertDipToPixel(Context context, float dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
		// + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/** Screen height in pixels. */
	public static int getHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
