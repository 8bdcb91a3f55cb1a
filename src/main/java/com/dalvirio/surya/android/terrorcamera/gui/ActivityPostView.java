/*
 * Shows the picture kept in the app's private file "image_file", fading it in over three seconds
 * with pinch zoom, and lets the user save a timestamped copy to shared external storage or share a
 * copy through an app chooser. onCreate styles the action bar, then calls initViews to load the
 * image and attach zoom, then creates the banner ad. onResume, onPause and onDestroy pass the
 * banner type from Pref to AdUtil so the ad follows the activity's lifecycle. Both menu actions
 * copy the same source file first and hand out the copy rather than the private file.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.TerrorCamera;
import com.dalvirio.surya.android.terrorcamera.util.AdUtil;
import com.dalvirio.surya.android.util.DateTimeUtil;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.ViewUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityPostView extends ActionBarActivity {

	/**
	 * Holds this activity so the catch blocks in saveImage and shareImage can use it as the toast
	 * context.
	 */
	private Activity mCurrentActivity = this;
	// Google Analytics: screen label
	private static final String SCREEN_LABEL = "Preview Screen";
	/**
	 * Created in initViews and released in onDestroy, which checks it for null first.
	 */
	private PhotoViewAttacher mAttacher = null;
	private ImageView mImageView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Google Analytics: screen name
        TerrorCamera.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		// ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setSubtitle(R.string.subtitle_preview);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_postview);
		// Must run after setContentView, because initViews looks up the ImageView by id and would
		// get null before the layout is set.
		initViews();
		// Init Ad
        AdUtil.create(this, Pref.getBannerType(getApplicationContext()));
	}

	@Override
	protected void onStart() {
		super.onStart();
        // MapBuilder.createAppView().build() returns a Map of name-value pairs
        // that comprise the screenview hit to send to Google Analytics.
        TerrorCamera.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
        AdUtil.resume(this, Pref.getBannerType(getApplicationContext()));
		
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, the reverse of onResume, where super runs first.
		AdUtil.pause(this, Pref.getBannerType(getApplicationContext()));
		super.onPause();
	}
	
	/**
	 * Init Layout
	 */
	private void initViews() {
		mImageView = (ImageView) findViewById(R.id.imageView);
		// getFileStreamPath resolves the name inside the app's private files directory, so the
		// image must already have been written there under this name.
		File file = getFileStreamPath("image_file");
		final Drawable transparency = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        final Drawable layerimage = new BitmapDrawable(getResources(), file.getAbsolutePath());
        // The transparent layer comes first and the photo second, so startTransition(3000) fades
        // from nothing to the photo over 3000 ms. Cross-fade also fades the first layer out,
        // leaving the photo fully opaque on its own.
        final TransitionDrawable trans = new TransitionDrawable(new Drawable[]{transparency, layerimage});
        trans.setCrossFadeEnabled(true);
        trans.startTransition(3000);
		mImageView.setImageDrawable(trans);
        // PhotoViewの生成
        mAttacher = new PhotoViewAttacher(mImageView);
        // 縮小サイズの設定
        mAttacher.setMinimumScale(0.8f);
        // 初期状態のImageViewのスケールを設定
        mAttacher.setScale(0.9f, true);
	}
	
	@Override
	protected void onDestroy() {
		// Prevent memory leak
        if (mAttacher != null) {
        	mAttacher.cleanup();
        }
		if (mImageView != null) {
			// Clearing the drawable drops the view's reference to the transition and its decoded
			// bitmap.
			mImageView.setImageDrawable(null);
		}
		AdUtil.destroy(this, Pref.getBannerType(getApplicationContext()));
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.postview, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, listed or not, ends in return true, so the selection is always reported as
		// handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow enabled in onCreate behaves like the back button.
			onBackPressed();
			break;
		
		case R.id.action_share:
			shareImage();
			break;
			
		case R.id.action_save:
			saveImage();
			break;
			
		default:
			;
		}
		
		return true;
	}
	
	/**
	 * Save image to external storage
	 */
	private void saveImage() {
		// Copy file
		File srcfile = getFileStreamPath("image_file");
		// Saves into a TerrorCamera folder at the root of shared external storage, created with
		// any missing parents on the first save.
		String dirPath = Environment.getExternalStorageDirectory() + File.separator + "TerrorCamera";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// mkdir
			dir.mkdirs();
		}
		// The pattern yields 14 digits, running from year to seconds, between "terror_" and
		// ".jpg". Two saves within the same second produce the same name.
		String filename = "terror_" + 
							DateTimeUtil.getPresentDateTime("yyyyMMddHHmmss") + ".jpg";
		File dstFile = new File(dir, filename);
		// The copy, the gallery registration and the completion dialog run in that order. A
		// failure in any step skips the steps after it.
		try {
			FileUtil.copyFile(srcfile, dstFile.getAbsolutePath());
			ViewUtil.addImageToGallery(getApplicationContext(), dstFile.getAbsolutePath());
			// show result dialog
	    	DialogSaveComplete.show(getSupportFragmentManager());
		} catch (Exception e) {
			// On failure the exception is printed, logged and shown as a toast with its message,
			// and no completion dialog appears.
			e.printStackTrace();
			Logger.e(e.getMessage());
			ViewUtil.showToast(mCurrentActivity, e.getMessage());
		}
	}
	
	/**
	 * Share image
	 */
	private void shareImage() {
		// Copy file
		File srcfile = getFileStreamPath("image_file");
		// Move file to external
		File dstFile = new File(FileUtil.getExternalDirectory(getApplicationContext(), "share"),
								"share.jpg");
		// The copy always goes to the fixed name share.jpg under the external "share" directory
		// returned by FileUtil.
		try {
			FileUtil.copyFile(srcfile, dstFile.getAbsolutePath());
			// Builds an image/jpeg send intent with a file Uri of the copy, the app name as
			// subject and a share message, and lets the user pick the receiving app.
			ShareCompat.IntentBuilder.from(this)
	              .setChooserTitle(R.string.msg_choose_client)
	              .setText(getString(R.string.msg_share))
	              .setSubject(getString(R.string.app_name))
	              .setType("image/jpeg")
	              .setStream(Uri.fromFile(dstFile))
	              .startChooser();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			ViewUtil.showToast(mCurrentActivity, e.getMessage());
		}
		
	}
	
}
