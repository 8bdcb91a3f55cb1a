package com.dalvirio.surya.android.util.gui;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, in steps of 90 degrees (0, 90, 180, 270), while resumed, and
 * tells its callback each change. The value is the device's turn counted counterclockwise (270
 * when its left side is up): a view turned by it stays upright, and a shot turned back by it is
 * upright.
 */
public class RotateManager {

	public interface OrientationChangedCallback {
		void onOrientationChanged(int from, int to);
	}

	private final OrientationEventListener mListener;
	private int mOrientation = 0;

	public RotateManager(Context context, final OrientationChangedCallback callback) {
		mListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees == ORIENTATION_UNKNOWN) {
					return;
				}
				// The listener counts clockwise (90 when the left side is up).
				int orientation = (360 - (degrees + 45) / 90 * 90) % 360;
				if (orientation != mOrientation) {
					int from = mOrientation;
					mOrientation = orientation;
					callback.onOrientationChanged(from, orientation);
				}
			}
		};
	}

	public void resume() {
		mListener.enable();
	}

	public void pause() {
		mListener.disable();
	}

	/** The latest orientation in degrees: 0, 90, 180 or 270. */
	public int getOrientation() {
		return mOrientation;
	}
}
