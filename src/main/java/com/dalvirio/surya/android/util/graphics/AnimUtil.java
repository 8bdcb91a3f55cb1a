package com.dalvirio.surya.android.util.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimUtil {

	/** Fades from one alpha to another. */
	public static Animation createAlphaAnimation(long durationMillis, float fromAlpha, float toAlpha) {
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMillis);
		return animation;
	}

	/** Scales both ways from one factor to another, about the view's centre. */
	public static Animation createScaleAnimation(long durationMillis, float fromScale, float toScale) {
		Animation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(durationMillis);
		return animation;
	}

	/** Turns from one angle to another about a pivot in pixels, and stays at the end angle. */
	public static Animation createAbsoluteRotateAnimation(long durationMillis, float fromDegrees, float toDegrees,
			float pivotX, float pivotY) {
		Animation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		return animation;
	}
}
