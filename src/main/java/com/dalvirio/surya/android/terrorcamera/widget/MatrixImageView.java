package com.dalvirio.surya.android.terrorcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image the user places by hand: one finger drags it, two fingers pinch-zoom it about their
 * midpoint. It starts centred at its own size, and resetMatrix puts it back there.
 */
public class MatrixImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** Fingers closer than this (px) do not start a pinch. */
	private static final float MIN_PINCH_DISTANCE = 10f;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private int mMode = NONE;
	private float mLastX;
	private float mLastY;
	private float mStartDistance;
	private float mMidX;
	private float mMidY;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/** Puts the image back to its first placement: its own size, centred in the view. */
	public void resetMatrix() {
		mMatrix.reset();
		Drawable d = getDrawable();
		if (d != null) {
			mMatrix.setTranslate((getWidth() - d.getIntrinsicWidth()) / 2f,
					(getHeight() - d.getIntrinsicHeight()) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mMode = DRAG;
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mStartDistance = distance(event);
				if (mStartDistance > MIN_PINCH_DISTANCE) {
					mSavedMatrix.set(mMatrix);
					mMidX = (event.getX(0) + event.getX(1)) / 2;
					mMidY = (event.getY(0) + event.getY(1)) / 2;
					mMode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == DRAG) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					mLastX = event.getX();
					mLastY = event.getY();
				} else if (mMode == ZOOM && event.getPointerCount() >= 2) {
					float scale = distance(event) / mStartDistance;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMidX, mMidY);
				}
				setImageMatrix(mMatrix);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// A lifted finger ends the gesture; the next touch starts a new one.
				mMode = NONE;
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
