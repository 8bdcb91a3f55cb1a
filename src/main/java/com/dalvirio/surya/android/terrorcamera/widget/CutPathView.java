/*
 * Draws a translucent red outline or a bitmap on a transparent surface kept above other surfaces,
 * and does not consume touches. Each drawing call locks the canvas, clears it to transparent and
 * posts it, so only the last path or bitmap drawn shows. The stored path is drawn when the surface
 * is created; setPath only stores a new path and does not redraw.
 */
package com.dalvirio.surya.android.terrorcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 半透明の赤で範囲選択領域を描画する領域です。<br>
 * 表示だけを行います。<br>
 * 描画にはHolder.lockCanvas()を使用します。<br>
 */
public class CutPathView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * The same object is shared with callers through getPath and setPath; surfaceCreated draws it.
	 */
	private Path mPath = new Path();// 描画するライン
	float mStart_x;                //開始座標x
	float mStart_y;                //開始座標y
	private SurfaceHolder mHolder;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CutPathView(Context context) {
		super(context);
		this.init();
	}

	public CutPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CutPathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public void init() {
		// Alpha 150 of 255 also applies to bitmaps drawn with this paint in draw(Bitmap, Matrix),
		// which makes them translucent.
		mPaint.setARGB(150, 255, 0, 0);
		mPaint.setStyle(Paint.Style.STROKE);//線の書き方
		mPaint.setStrokeWidth(5);//線の太さ
		mHolder = this.getHolder();
		// A TRANSLUCENT surface together with setZOrderOnTop lets areas cleared to transparent
		// show what lies beneath.
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		this.setZOrderOnTop(true);
		this.setFocusable(true);
		this.requestFocus();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.draw(mPath);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch unhandled by this view.
		return false;
	}

	/**
	 * 領域のラインを描画します
	 * @param p 描画ライン(ラインの色はinit()で定義できる)
	 */
	public void draw(Path p) {
		// lockCanvas returns null before the surface exists, so calls made then draw nothing.
		Canvas c = mHolder.lockCanvas();
		if (c != null) {
			// CLEAR mode wipes the whole canvas, including whatever earlier calls drew.
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (p != null) {
				c.drawPath(p, mPaint);// 線を引く
			}
			mHolder.unlockCanvasAndPost(c);
		}
	}

	/**
	 * 画像を描画します
	 * @param bitmap 描画するBitmap
	 * @param matrix 描画時の変換行列
	 */
	public void draw(Bitmap bitmap, Matrix matrix) {
		Canvas c = mHolder.lockCanvas();
		if (c == null) {
			return;
		}
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// When mPath has been set to null the bitmap is skipped, though the canvas is still
		// cleared.
		if (mPath != null) {
			c.drawBitmap(bitmap, matrix, mPaint);
		}
		mHolder.unlockCanvasAndPost(c);
	}

	/**
	 * Canvasをクリアします
	 */
	public void clear() {
		Canvas c = mHolder.lockCanvas();
		if (c == null) {
			return;
		}
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mHolder.unlockCanvasAndPost(c);
	}

	/**
	 * 領域の情報を返します
	 * @return 領域
	 */
	public Path getPath() {
		return mPath;
	}

	public void setPath(Path p) {
		mPath = p;
	}
}
