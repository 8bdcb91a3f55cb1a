/*
 * Lets the user trace a closed outline over a downsampled, filtered copy of a picture and turns
 * the area inside it into a PNG cut-out with soft edges. initViews takes the path from the host
 * activity's intent "filepath" extra, writes a resized JPEG to app storage, and drawBaseImage
 * shows it with the current filter. onTouch builds the finger stroke in mPath and, when the finger
 * lifts, starts CutTask, which reads mPath and mMaskpaint on a background thread. CutTask writes
 * the result to the private "image_file" and, on success, replaces this fragment with the
 * confirmation screen. The host activity must supply a FragmentCallback through
 * FragmentCallbackProvider before the fragment resumes.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.terrorcamera.widget.CutPathView;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.ProgressDialogUtil;
import com.dalvirio.surya.android.util.ViewUtil;
import com.dalvirio.surya.android.util.graphics.BitmapUtil;

import java.io.File;
import java.io.IOException;

public class FragmentCut extends Fragment implements View.OnTouchListener {
	/**
	 * Upper bound for both width and height when decoding the working copy of the picture, so
	 * later pixel loops run on a small bitmap.
	 */
	private static final int MAX_BITMAP_PIXEL = 800;

	/**
	 * Screen size from DisplayUtils; CutTask uses it to size the mask that receives the
	 * touch-space path.
	 */
	private int mWidth;
	private int mHeight;

	public static final String FRAGMENT_TAG = FragmentCut.class.getSimpleName();

	private ImageView mImageView;

	/**
	 * The stroke being drawn; ACTION_DOWN starts a new one, and CutTask replaces it with an empty
	 * path after using it.
	 */
	private Path mPath;
	private Paint mMaskpaint;

	private File mOriginalFile;
	private File mResizedFile;
	private File mPrivateFile;
	private CutPathView mPathView;

	private float mStartX;
	private float mStartY;

	private FragmentCallback mCallback;

	/**
	 * 0 is set by the grayscale menu item and 1 by the normal one; the same value goes to
	 * AppUtil.getFilteredBitmap for both display and cut, so the cut matches what the user sees.
	 */
	private int mFilterType = 0;
	/**
	 * Set when a CutTask starts and cleared in its onPostExecute, so a second release during a
	 * running cut starts nothing.
	 */
	private boolean isCutting = false;


	public interface FragmentCallback {
		void onAttach(FragmentCut fragment);

		void onResume();

	}

	public interface FragmentCallbackProvider {
		FragmentCallback getFragmentCutCallback();
	}

	public static FragmentCut newInstance() {
		return new FragmentCut();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mCallback was assigned in onAttach, which runs before onResume.
		mCallback.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not provide the callback fails at attach time rather than later at
		// onResume.
		if (activity instanceof FragmentCallbackProvider) {
			FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
			mCallback = provider.getFragmentCutCallback();
			mCallback.onAttach(this);
		} else {
			throw new ClassCastException(activity.getLocalClassName() + " must implements " + FragmentCallbackProvider.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_cut, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because initViews reads the activity's intent and display and needs the
		// inflated view.
		initViews(getView());
	}

	private void initViews(View root) {
		mWidth = DisplayUtils.getWidth(getActivity());
		mHeight = DisplayUtils.getHeight(getActivity());

		mImageView = (ImageView) root.findViewById(R.id.pictureview);
		mPrivateFile = getActivity().getFileStreamPath("image_file");
		mOriginalFile = new File(getActivity().getIntent().getStringExtra("filepath"));
		mResizedFile = getActivity().getFileStreamPath("resized");
		// If decoding or writing fails, the message is toasted and the activity is asked to
		// finish; the rest of initViews still runs.
		try {
			Bitmap bm = BitmapUtil.decodeSampleSizedFile(mOriginalFile.getAbsolutePath(), MAX_BITMAP_PIXEL, MAX_BITMAP_PIXEL);
			FileUtil.writeBitmapAsJpeg(bm, mResizedFile.getAbsolutePath(), 100);
		} catch (Exception e) {
			ViewUtil.showToast(getActivity(), e.getMessage());
			Logger.d(e.toString());
			e.printStackTrace();
			getActivity().finish();
		}

		// The paint keeps the default fill style, so drawing the closed path paints its whole
		// interior into the mask.
		mMaskpaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		mMaskpaint.setStrokeWidth(3);
		mPathView = (CutPathView) root.findViewById(R.id.pathview);
		mPathView.setOnTouchListener(this);

		// The flag is written before the dialog is shown, so the help appears automatically only
		// the first time; the menu can show it again.
		if (!Pref.getFlag(getActivity(), Pref.Flag.DidShowHelpCutScreen)) {
			Pref.setFlag(getActivity(), Pref.Flag.DidShowHelpCutScreen, true);
			DialogHelp.show(getChildFragmentManager(), R.drawable.help_cut);
		}
		// 画像を読み込む
		drawBaseImage();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN starts a fresh path at the finger, MOVE extends it, and UP closes it and starts the
		// cut. Any other action falls through and only redraws.
		switch (event.getAction()) {
			// 最初のタッチ
			case MotionEvent.ACTION_DOWN:
				mPath = new Path();
				mPath.moveTo(event.getX(), event.getY());
				mStartX = event.getX();
				mStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mPath.lineTo(event.getX(), event.getY());
				break;
			// 指を離した
			case MotionEvent.ACTION_UP:
				mPath.lineTo(event.getX(), event.getY());
				// The closing segment back to the start point makes the outline a closed region
				// that the fill paint can fill.
				mPath.lineTo(mStartX, mStartY);
				// 画面に書き込み
				mPathView.draw(mPath);
				// タスク開始
				startCutTask();
				// これ以上の処理をしない
				return false;
		}
		mPathView.draw(mPath);
		// Returning true keeps the following MOVE and UP events coming to this listener.
		return true;
	}

	private void startCutTask() {
		if(!isCutting) {
			isCutting = true;
			new CutTask(mFilterType, mResizedFile, mWidth, mHeight).execute();
		}
	}

	/**
	 * Runs the cut off the UI thread: it rebuilds the mask, keeps the picture only inside it,
	 * crops to its bounds, scales, softens the edges and saves a PNG. It returns false if no pixel
	 * survives or if saving fails.
	 */
	private class CutTask extends AsyncTask<Void, Void, Boolean> {
		private int filterType;
		private File resizedFile;
		private int screenHeight;
		private int screenWidth;
		private ProgressDialogUtil progressDialogUtil;

		public CutTask(int filterType, File resizedFile, int screenWidth, int screenHeight) {
			this.filterType = filterType;
			this.resizedFile = resizedFile;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created and shown on the UI thread before doInBackground, and dismissed in
			// onPostExecute.
			progressDialogUtil = ProgressDialogUtil.newInstance(null, getString(R.string.msg_creating_stamp), false);
			progressDialogUtil.show(getChildFragmentManager());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap bm = AppUtil.getFilteredBitmap(filterType, resizedFile);
			int pic_h = bm.getHeight();
			int pic_w = bm.getWidth();
			int pic_w2;
			int pic_h2;
			// Computes the picture's size when fitted inside the screen with its aspect ratio
			// kept. Example: for a 1080x1920 screen and an 800x600 picture, 0.5625 is not greater
			// than 1.333, so it scales by 1080/800 and gets 1080x810.
			if ((float) screenWidth / screenHeight > (float) pic_w / pic_h) {
				pic_w2 = (int) (pic_w * ((float) screenHeight / pic_h));
				pic_h2 = (int) (pic_h * ((float) screenHeight / pic_h));
			} else {
				pic_w2 = (int) (pic_w * ((float) screenWidth / pic_w));
				pic_h2 = (int) (pic_h * ((float) screenWidth / pic_w));
			}
			// マスクを作る
			Bitmap view_mask = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ALPHA_8);
			Bitmap mask = Bitmap.createBitmap(pic_w2, pic_h2, Bitmap.Config.ARGB_8888);
			Canvas vm_canvas = new Canvas(view_mask);
			Canvas m_canvas = new Canvas(mask);
			vm_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			vm_canvas.drawPath(mPath, mMaskpaint);
			// マスクのサイズを変える
			Rect src;
			Rect dst;
			// Centred window of the fitted picture's size inside the screen mask. For 1080x1920
			// and 1080x810 this is (0, 555, 1080, 1365); writing the right and bottom edges as
			// half plus size minus half keeps the width exactly pic_w2 even when it is odd.
			src = new Rect(screenWidth / 2 - pic_w2 / 2,
					screenHeight / 2 - pic_h2 / 2, screenWidth / 2 + pic_w2
					- pic_w2 / 2, screenHeight / 2 + pic_h2 - pic_h2
					/ 2);
			dst = new Rect(0, 0, pic_w2, pic_h2);
			m_canvas.drawBitmap(view_mask, src, dst, null);
			view_mask.recycle();
			// 現在ViewにうつっているPathの内側の画像のみ残し、それ以外を消す
			Paint mask_paint = new Paint();
			mask_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The mask is scaled back to the filtered bitmap's own size, then SRC_IN keeps picture
			// pixels only where the mask has alpha, which clears everything outside the outline.
			mask = Bitmap.createScaledBitmap(mask, pic_w, pic_h, true);
			Canvas m_canvas1 = new Canvas(mask);
			m_canvas1.drawBitmap(bm, 0, 0, mask_paint);
			mPath = new Path();
			mPathView.setPath(new Path());
			mPathView.clear();

			// The scans find the first and last columns and rows that have any non-transparent
			// pixel. The -1 start marks none found yet, and an end is only set by a later column
			// or row.
			int startX = -1;
			int endX = 0;
			int startY = -1;
			int endY = 0;
			// 上下左右端の取得
			int oldWidth = mask.getWidth();
			int oldHeight = mask.getHeight();
			for (int w = 0; w < oldWidth; w++) {
				int clPixels = 0;
				for (int h = 0; h < oldHeight; h++) {
					if (Color.alpha(mask.getPixel(w, h)) != 0) {
						clPixels++;
					}
				}
				if (clPixels != 0) {

					if (startX == -1) {
						startX = w;
					} else {
						endX = w;
					}
				}
			}
			for (int h = 0; h < oldHeight; h++) {
				int clPixels = 0;
				for (int w = 0; w < oldWidth; w++) {
					if (Color.alpha(mask.getPixel(w, h)) != 0) {
						clPixels++;
					}
				}
				if (clPixels != 0) {

					if (startY == -1) {
						startY = h;
					} else {
						endY = h;
					}
				}
			}
			// うまくいかなかったら失敗を返す
			if (startX == -1 || startY == -1 || endX == 0 || endY == 0) {
				Logger.e("startX == -1 || startY == -1 || endX == 0 || endY == 0");
				return false;
			}
			// 余白を削除したBitmapを取得
			Matrix matrix = new Matrix();
			// The scale is identity, so createBitmap just crops to the bounding box; for startX 10
			// and endX 109 the width is 100.
			matrix.postScale(1, 1);
			mask = Bitmap.createBitmap(mask, startX, startY, endX - startX + 1,
					endY - startY + 1, matrix, true);
			// マスクを指定サイズに
			float pixel = 250f;
			int w = mask.getWidth();
			int h = mask.getHeight();
			if (w > h) {
				h = (int) (pixel / w * h);
				w = (int) pixel;
			} else {
				w = (int) (pixel / h * w);
				h = (int) pixel;
			}
			mask = Bitmap.createScaledBitmap(mask, w, h, true);
			// ------------------[既存部分の加工]-----------------------
			// 境界線を消す
			int fill = 0;
			for (int x = 0; x < mask.getWidth(); x++) {
				for (int y = 0; y < mask.getHeight(); y++) {
					int color = mask.getPixel(x, y);
					fill = 21;
					if (Color.alpha(color) != 0) {
						for (int xx = x; xx > x - 20; xx--) {
							if (xx <= 0) {
								fill = x - xx;
								break;
							}
							if (x - xx < fill) {
								if (Color.alpha(mask.getPixel(xx, y)) == 0) {
									fill = x - xx;
									break;
								}
							} else {
								break;
							}
						}
						for (int xx = x; xx < x + 20; xx++) {
							if (xx >= mask.getWidth() - 1) {
								fill = xx - x;
								break;
							}
							if (xx - x < fill) {
								if (Color.alpha(mask.getPixel(xx, y)) == 0) {
									fill = xx - x;
									break;
								}
							} else {
								break;
							}
						}
						for (int yy = y; yy > y - 20; yy--) {
							if (yy <= 0) {
								fill = y - yy;
								break;
							}
							if (y - yy < fill) {
								if (Color.alpha(mask.getPixel(x, yy)) == 0) {
									fill = y - yy;
									break;
								}
							} else {
								break;
							}
						}
						for (int yy = y; yy < y + 20; yy++) {
							if (yy >= mask.getHeight() - 1) {
								fill = yy - y;
								break;
							}
							if (yy - y < fill) {
								if (Color.alpha(mask.getPixel(x, yy)) == 0) {
									fill = yy - y;
									break;
								}
							} else {
								break;
							}
						}
						// 1px~20pxまでは0-255にグラデーションをつける
						if (fill != 21) {
							// Alpha grows linearly with the distance: fill 1 gives 12, fill 10
							// gives 127, fill 20 gives 255, and fill 0 makes the pixel
							// transparent.
							int alpha = (int) (255f / 20 * fill);
							color = Color.argb(alpha, Color.red(color),
									Color.green(color), Color.blue(color));
							mask.setPixel(x, y, color);
						}
					}
				}
			}
			// 保存
			try {
				// PNG keeps the alpha channel that the cut-out and the softened edge depend on.
				FileUtil.writeBitmapAsPng(mask, mPrivateFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// dismissAllowingStateLoss and commitAllowingStateLoss are used because the task can
			// finish after the fragment's state has been saved.
			if (progressDialogUtil.getShowsDialog()) {
				progressDialogUtil.dismissAllowingStateLoss();
			}
			// Cleared whatever the result, so after a failed cut the user can draw again.
			isCutting = false;
			if (result) {
				//画像の調整に移る
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.replace(R.id.fragmentContainer, FragmentConfirmCut.newInstance(), FragmentConfirmCut.FRAGMENT_TAG);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	}

	private void drawBaseImage() {
		// 画像を読み込む
		mImageView.setImageDrawable(null);
		System.gc();
		Drawable d = new BitmapDrawable(getResources(), AppUtil.getFilteredBitmap(mFilterType, mResizedFile));
		mImageView.setImageDrawable(d);
	}


	// ----------------- [オプションメニュー] ------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.cut, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Changing the filter redraws the preview, and the next cut uses the same filter type.
		switch (item.getItemId()) {
			case R.id.action_color_grayscale:
				// グレースケール
				mFilterType = 0;
				drawBaseImage();
				break;

			case R.id.action_color_normal:
				// 通常
				mFilterType = 1;
				drawBaseImage();
				break;

			case R.id.action_help:
				DialogHelp.show(getChildFragmentManager(), R.drawable.help_cut);
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
