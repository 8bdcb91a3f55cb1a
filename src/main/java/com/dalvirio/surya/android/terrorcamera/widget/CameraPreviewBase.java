/*
 * Owns one hardware camera and passes its preview frames through a subclass filter onto a second
 * surface. The constructor opens the camera, and surfaceCreated attaches the preview to this
 * view's own surface, installs a frame callback and starts the processing thread. surfaceChanged
 * then fixes the preview at 640x480 and starts it. The camera callback stores each frame and
 * notifies under this object's lock; run wakes, calls processFrame when previewing is on, and
 * draws the result through mDrawHolder scaled by mDrawMatrix. surfaceDestroyed or closeCamera
 * releases the camera, and the flash methods read and change its parameters while it is open.
 */
package com.dalvirio.surya.android.terrorcamera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvirio.surya.android.util.Logger;

import java.io.IOException;
import java.util.List;

/** カメラプレビュー抽象クラス */
public abstract class CameraPreviewBase extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private int mCameraId;
	/**
	 * Filled when the camera is opened; isAvailablePreviewSize searches it for 640x480.
	 */
	protected List<Camera.Size> mPreviewSizeList;
	/**
	 * Loop flag for run: set when the thread starts and cleared by surfaceDestroyed.
	 */
	private boolean mThreadRun;
	/**
	 * Newest preview frame, written by the camera callback and read by run, both under this
	 * object's lock.
	 */
	private byte[] mFrame;
	/**
	 * Scale applied when each frame is drawn; it stays the identity until setSurfaceSize is
	 * called.
	 */
	private Matrix mDrawMatrix = new Matrix();
	/**
	 * When false, run still wakes for each frame but skips processFrame and draws nothing.
	 */
	private boolean isPreview = false;
	PreviewReadyCallback mPreviewReadyCallback = null;
	private Bitmap mBitmap = null;
	/**
	 * Holder of the surface that processed frames are drawn on, separate from this view's own
	 * holder, which receives the raw preview.
	 */
	private SurfaceHolder mDrawHolder;

	/**
	 * カメラプレビュークラス抽象コンストラクタ
	 * @param activity
	 * @param cameraId
	 * @param holder
	 */
	public CameraPreviewBase(Activity activity, int cameraId,SurfaceHolder holder) {
		super(activity);
		Logger.d("CameraPreviewBase");
		mDrawHolder = holder;
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mCameraId = cameraId;
		// Opening here means constructing the view can throw if the camera is unavailable; the
		// camera stays held until closeCamera or surfaceDestroyed.
		mCamera = Camera.open(mCameraId);
		// プレビューサイズの取得
		Camera.Parameters cameraParams = mCamera.getParameters();
		mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
	}

	/**
	 * プレビュー状態を切り替えます
	 * @param isPreview true:プレビューが描画されます
	 */
	public void setPreviewing(boolean isPreview) {
		this.isPreview = isPreview;
	}

	/**
	 * オートフォーカスモードに切り替えます。
	 * @param cb オートフォーカス完了時に呼び出されるコールバック
	 */
	public void autoFocus(Camera.AutoFocusCallback cb) {
		if (null != mCamera) {
			mCamera.autoFocus(cb);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.d("surfaceCreated");
		try {
			// Frames only arrive after startPreview in surfaceChanged, so the thread started below
			// waits until then.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					synchronized (CameraPreviewBase.this) {
						mFrame = data;
						// A notify with no waiter is lost, so frames that arrive while run is
						// drawing only overwrite mFrame, and the thread processes whichever frame
						// arrives after it waits again.
						CameraPreviewBase.this.notify();
					}
				}
			});

			new Thread(this).start();
		} catch (Exception e) {
			// On failure the camera is released, so later calls see mCamera as null, and the
			// host is told.
			Logger.e("surfaceCreated fails: " + e);
			this.closeCamera();
			if (mPreviewReadyCallback != null) {
				mPreviewReadyCallback.onError(e);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder _holder, int format, int width,
			int height) {
		Logger.d("surfaceChanged");
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			// Always requests 640x480 whatever the surface size, because the subclass buffers
			// assume that frame size; isAvailablePreviewSize tells whether the camera lists it.
			params.setPreviewSize(640, 480);
			mCamera.setParameters(params);

			try {
				if (Build.VERSION.SDK_INT > 10) {
					mCamera.setPreviewDisplay(mHolder);
				} else {
					mCamera.setPreviewDisplay(null);
				}
			} catch (IOException e) {
				Logger.e("mCamera.setPreviewDisplay fails: " + e);
			}

			mCamera.startPreview();

			if (mPreviewReadyCallback != null) {
				mPreviewReadyCallback.onPreviewReady(99, 99); // ダミー引数
			}

		}

	}

	/**
	 * カメラプレビュー準備完了の通知設定
	 * @param cb コールバック
	 */
	public void setOnPreviewReady(PreviewReadyCallback cb) {
		mPreviewReadyCallback = cb;
	}

	/**
	 * カメラの接続を解除します。カメラ処理を終了する場合は必ず実行してください
	 */
	public void closeCamera() {
		// A second call does nothing, because mCamera is null after the first.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.d("surfaceDestroyed");
		// Cleared before the camera is released, so the woken thread leaves its loop instead of
		// waiting for frames that will no longer come.
		mThreadRun = false;
		if (mCamera != null) {
			// Taking the lock keeps the release from overlapping a processFrame call that is
			// already running under it.
			synchronized (this) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
		}
		// Wakes the processing thread so that it sees mThreadRun cleared and ends, also when
		// closeCamera has already released the camera.
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * プレビューの画像を取得します。
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	abstract protected Bitmap processFrame(byte[] data);

	public void run() {
		mThreadRun = true;
		Logger.d("Starting processing thread");
		while (mThreadRun) {
			synchronized (this) {
				try {
					this.wait(); // onPreviewFrame()のnotify() を待ち受ける
					// After the notify from surfaceDestroyed the flag is false, so the loop ends
					// without processing a stale frame.
					if (!mThreadRun) {
						break;
					}
					//一時停止のときはプレビューを表示しない
					if (this.isPreview) {
						mBitmap = processFrame(mFrame);
					} else {
						mBitmap = null;
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop goes on while mThreadRun holds.
					e.printStackTrace();
				}

			}

			// Drawing happens outside the lock, so the camera callback can store the next frame
			// meanwhile; lockCanvas returns null when the target surface is not ready, and the
			// frame is then skipped.
			if (mBitmap != null) {
				Canvas canvas = mDrawHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawBitmap(mBitmap, mDrawMatrix, null);
					mDrawHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	/**
	 * Canvasサイズを指定します。
	 * @param width Canvasの幅
	 * @param height Canvasの高さ
	 */
	public void setSurfaceSize(int width, int height) {
		// Compares the surface aspect ratio with the 480:640 frame and fits the frame inside. In
		// the else branch, a 720x1280 surface gives scale 720/480 = 1.5, drawing the frame at
		// 720x960.
		if ((float) width / height > 480.0F / 640.0F) {
			// A 1080x1200 surface has ratio 0.9, which is above 0.75, so the scale is 1200/640 =
			// 1.875 and the frame is drawn at 900x1200, filling the height.
			float scale = height / 640.0F;
			mDrawMatrix.setScale(scale, scale);
		} else {
			float scale = width / 480.0F;
			mDrawMatrix.setScale(scale, scale);
		}
	}

	/**
	 * プレビューサイズが640x480に対応しているかチェックします。
	 * @return 対応している場合はtrue
	 */
	public boolean isAvailablePreviewSize() {
		boolean isExistPreviewSize = false;
		// An empty list yields false.
		for (Camera.Size previewSize : mPreviewSizeList ) {
			if (previewSize.width == 640 && previewSize.height == 480) {
				isExistPreviewSize = true;
				break;
			}
		}
		return isExistPreviewSize;
	}

	/**
	 * カメラプレビューの準備完了を通知するコールバックインターフェース
	 */
	public interface PreviewReadyCallback {
		/**
		 * Called from surfaceChanged after startPreview, always with 99, 99.
		 */
		void onPreviewReady(int width, int height);
        /**
         * Receives the exception that made surfaceCreated fail.
         */
        void onError(Exception ex);
	}

	/**
	 *
	 * @return FlashMode
	 */
	public String getFlashMode() {
		// Stays null when the camera is closed or when reading its parameters throws.
		String flashMode = null;
		if (this.mCamera != null) {
            try {
            	flashMode = this.mCamera.getParameters().getFlashMode();
            } catch (RuntimeException e) {
            }
		}
		return flashMode;
	}

	/**
	 * Flashモードを指定します。
	 * @param flashMode {@link Camera.Parameters#FLASH_MODE_OFF}<br>
	 *                  {@link Camera.Parameters#FLASH_MODE_AUTO}<br>
	 *                  {@link Camera.Parameters#FLASH_MODE_TORCH}<br>
	 *                  {@link Camera.Parameters#FLASH_MODE_RED_EYE}<br>
	 *                  {@link Camera.Parameters#FLASH_MODE_ON}<br>
	 * @return true:指定したflashModeに変更できた.
	 */
	public boolean setFlashMode(String flashMode) {
		boolean isSuccess = false;
		// Returns false for a closed camera, a null mode, a mode the camera does not list, or a
		// RuntimeException while applying it.
		if (this.mCamera != null && flashMode != null) {
			Camera.Parameters params = null;
			if (this.hasFlashMode(flashMode) == true) {
				try {
					params = this.mCamera.getParameters();
					params.setFlashMode(flashMode);
					this.mCamera.setParameters(params);
					isSuccess = true;
				} catch (RuntimeException e) {
				}
			}

		}
		return isSuccess;
	}

	/**
	 * 対象のFlashModeに対応しているかを返します。
	 * @param flashModeComparisonTarget {@link Camera.Parameters#FLASH_MODE_OFF}<br>
	 *                                  {@link Camera.Parameters#FLASH_MODE_AUTO}<br>
	 *                                  {@link Camera.Parameters#FLASH_MODE_TORCH}<br>
	 *                                  {@link Camera.Parameters#FLASH_MODE_RED_EYE}<br>
	 *                                  {@link Camera.Parameters#FLASH_MODE_ON}<br>
	 *
	 * @return true:対応
	 */
	public boolean hasFlashMode(String flashModeComparisonTarget) {
		boolean hasFlashMode = false;
		if (this.mCamera != null) {
			Camera.Parameters params = null;
			try {
				params = this.mCamera.getParameters();
				List<String> flashModes = params.getSupportedFlashModes();
				// getSupportedFlashModes returns null on cameras without flash support, which
				// counts as unsupported here.
				if (flashModes != null && flashModes.contains(flashModeComparisonTarget) == true) {
					hasFlashMode = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return hasFlashMode;
	}

}
