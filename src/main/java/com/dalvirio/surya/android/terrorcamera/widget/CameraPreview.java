/*
 * Turns each 640x480 NV21 camera frame into a 480x640 portrait Bitmap using one of three filters:
 * equalized grayscale, plain color or inverted color. The base class's processing thread passes
 * each frame to processFrame while holding this object's lock. surfaceChanged takes the same lock
 * when it reallocates the input buffers, and run takes it when it frees the Mats after the loop
 * ends. The filter index can change between frames, and all three filters write into the same
 * output Bitmap, so callers get one shared instance.
 */
package com.dalvirio.surya.android.terrorcamera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.util.hardware.CameraUtil;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/** カメラプレビュー */
public class CameraPreview extends CameraPreviewBase {
	/**
	 * Holds the whole NV21 frame as a single-channel Mat: 640x480 luma plus half as many chroma
	 * bytes gives 460800 bytes, which is 720 rows of 640.
	 */
	private Mat mYuv;
	/**
	 * View of the first 480 rows of mYuv, which is the luma plane, used directly as the grayscale
	 * image; it shares mYuv's data, so each put into mYuv updates it.
	 */
	private Mat mGraySubmat;
	private Mat mColor;
	private Mat mColorDst;
	private Mat mGrayDst;
	/**
	 * Reused for every frame and handed to the base class, which draws it.
	 */
	private Bitmap mBitmap;
	/**
	 * 0, 1 and 2 select gray, normal and inverted; any other value makes processFrame return null,
	 * so no frame is drawn.
	 */
	private int mFilterType;

	/**
	 * 画像変換メソッドの設定
	 * @param type 0:白黒, 1:カラー, 2:反転
	 */
    public void setFilterType(int type) {
    	this.mFilterType = type;
    }

	public CameraPreview(Activity activity, int cameraId, SurfaceHolder holder) {
		super(activity, cameraId, holder);
		prepareCv();
		this.setFilterType(Pref.getColorFilterIndex(getContext()));
	}

	private void prepareCv() {
		// 640 rows by 480 columns, so dst.size() in resizeAndRotate is 480 wide and 640 tall,
		// matching mBitmap, as matToBitmap requires.
		mGrayDst = new Mat(640,480, CvType.CV_8UC1);

		mColorDst = new Mat(640,480, CvType.CV_8UC3);
		mBitmap = Bitmap.createBitmap(480, 640,Bitmap.Config.ARGB_8888);
	}

	@Override
	public void surfaceChanged(SurfaceHolder _holder, int format, int width,
			int height) {
		super.surfaceChanged(_holder, format, width, height);
		// The processing thread calls processFrame under this same lock, so it cannot read mYuv or
		// mGraySubmat while they are being replaced.
		synchronized (this) {
			/* Now allocate the buffers */
			mYuv = new Mat(720, 640, CvType.CV_8UC1);
			mColor = new Mat();
			mGraySubmat = mYuv.submat(0, 480, 0, 640);
		}
	}

	@Override
	protected Bitmap processFrame(byte[] data) {
		// Relies on the preview being 640x480 NV21, so the byte count exactly fills the 720x640
		// buffer.
		mYuv.put(0, 0, data);
		Bitmap bitmap = null;
		switch (this.mFilterType) {
		case 0:
			bitmap = this.doFilterGray();
			break;
		case 1:
			bitmap = this.doFilterNormal();
			break;
		case 2:
			bitmap = this.doFilterReverse();
			break;
		}
		return bitmap;
	}

	private Bitmap doFilterNormal() {
		// NV21 -> 3チャンネルカラー
		Imgproc.cvtColor(mYuv, mColor, Imgproc.COLOR_YUV2BGR_NV21);
		// mColor is 480 rows of 640 BGR pixels here; resizeAndRotate stands it upright in
		// mColorDst.
		resizeAndRotate(mColor, mColorDst);
		Imgproc.cvtColor(mColorDst, mColorDst, Imgproc.COLOR_BGR2RGBA, 4);
		Utils.matToBitmap(mColorDst, mBitmap);
		return mBitmap;
	}

	private Bitmap doFilterGray() {
		// The luma submat already is the grayscale image, so no color conversion is needed before
		// rotating.
		resizeAndRotate(mGraySubmat, mGrayDst);
		Imgproc.equalizeHist(mGrayDst, mGrayDst); // ヒストグラム平坦化
		// This makes mGrayDst four-channel; on the next frame warpAffine recreates it
		// single-channel from the source type, since dst.size() fixes only the size.
		Imgproc.cvtColor(mGrayDst, mGrayDst, Imgproc.COLOR_GRAY2RGBA, 4);
		Utils.matToBitmap(mGrayDst, mBitmap);
		return mBitmap;
	}

	private Bitmap doFilterReverse() {
		// NV21 -> 3チャンネルカラー
		Imgproc.cvtColor(mYuv, mColor, Imgproc.COLOR_YUV2BGR_NV21);
		resizeAndRotate(mColor, mColorDst);
		// Each channel value v becomes 255 - v; the alpha channel is added only afterwards by the
		// RGBA conversion, so it stays opaque.
		Core.bitwise_not(mColorDst, mColorDst);
		Imgproc.cvtColor(mColorDst, mColorDst, Imgproc.COLOR_BGR2RGBA, 4);
		Utils.matToBitmap(mColorDst, mBitmap);
		return mBitmap;
	}

	/**
	 * 画像の拡大縮小、回転を実施する。
	 * @param src 入力Mat
	 * @param dst 出力Mat (480x640の縦長画像)
	 */
	private void resizeAndRotate(Mat src, Mat dst) {
		// 画像の向きを変える
		int width = src.rows();
		// width takes the row count and height the column count, so for a 480-row, 640-column
		// source the three source points are the bottom-left, bottom-right and top-right corners
		// in (x, y) order.
		int height = src.cols();
		int yPlanesize = 640;
		int xPlanesize = 480;
		Mat affin;
		// Back camera: (0,480) goes to (0,0), (640,480) to (0,640) and (640,0) to (480,640), a
		// clockwise quarter turn into the 480x640 portrait frame.
		if (CameraUtil.getCameraFacing(getContext()) == Camera.CameraInfo.CAMERA_FACING_BACK) {
			List<Point> pnt1 = new ArrayList<Point>();
			pnt1.add(new Point(0, width));
			pnt1.add(new Point(height, width));
			pnt1.add(new Point(height, 0));
			List<Point> pnt2 = new ArrayList<Point>();
			pnt2.add(new Point(0, 0));
			pnt2.add(new Point(0, yPlanesize));
			pnt2.add(new Point(xPlanesize, yPlanesize));
			affin = Imgproc.getAffineTransform(new MatOfPoint2f(pnt1.toArray(new Point[0])), new MatOfPoint2f(pnt2.toArray(new Point[0])));
			Imgproc.warpAffine(src, dst, affin, dst.size());
		} else {
			// Front camera: the same corners go to (480,640), (480,0) and (0,0), a
			// counter-clockwise quarter turn; the source top-left lands at (0,640) before the flip
			// below moves it to (480,640).
			List<Point> pnt1 = new ArrayList<Point>();
			pnt1.add(new Point(0, width));
			pnt1.add(new Point(height, width));
			pnt1.add(new Point(height, 0));
			List<Point> pnt2 = new ArrayList<Point>();
			pnt2.add(new Point(xPlanesize, yPlanesize));
			pnt2.add(new Point(xPlanesize, 0));
			pnt2.add(new Point(0, 0));
			affin = Imgproc.getAffineTransform(new MatOfPoint2f(pnt1.toArray(new Point[0])), new MatOfPoint2f(pnt2.toArray(new Point[0])));
			Imgproc.warpAffine(src, dst, affin, dst.size());
			// インカメラは左右反転
			Core.flip(dst, dst, 1);
		}
	}

	@Override
	public void run() {
		// super.run returns only after the processing loop has ended, so no processFrame call can
		// still be using the Mats freed below.
		super.run();

		synchronized (this) {
			// Explicitly deallocate Mats
			if (mYuv != null)
				mYuv.release();
			if (mColor != null)
				mColor.release();
			if (mGraySubmat != null)
				mGraySubmat.release();
			if (mGrayDst != null)
				mGrayDst.release();
			if (mColorDst != null)
				mColorDst.release();

			// Nulled so that a second pass through this cleanup finds nothing to release.
			mYuv = null;
			mColor = null;
			mColorDst = null;
			mGraySubmat = null;
			mGrayDst = null;
		}
	}

}
