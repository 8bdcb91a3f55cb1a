/*
 * Exercises the screen shown after a shot, using a 48x64 JPEG written as the app's image_file. The
 * first test saves it to external storage, opens My Gallery from the save-complete dialog, and
 * checks that Share there sends the saved file. The second saves with no image_file and expects a
 * toast naming it.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.mygallery.ActivityMyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityPostViewTest {

	@Test
	public void savedShotOpensFirstInMyGallery() throws Exception {
		// An older photo already in the TerrorCamera folder with an old modification time, so the
		// newly saved shot is the newer one and opens first in the gallery.
		File older = new File(Environment.getExternalStorageDirectory(), "TerrorCamera/terror_20000101000000.jpg");
		older.getParentFile().mkdirs();
		older.createNewFile();
		older.setLastModified(946684800000L);
		// This first build is not set up; it only provides getFileStreamPath. The screen under
		// test is built and set up after image_file is written.
		ActivityPostView postView = Robolectric.buildActivity(ActivityPostView.class).get();
		// A blank 48x64 bitmap, written as a JPEG at quality 90.
		FileUtil.writeBitmapAsJpeg(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888),
				postView.getFileStreamPath("image_file").getAbsolutePath(), 90);
		postView = Robolectric.buildActivity(ActivityPostView.class).setup().get();

		shadowOf(postView).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) postView.getSupportFragmentManager()
				.findFragmentByTag(DialogSaveComplete.FRAGMENT_TAG);
		// The gallery button in the save-complete dialog finishes the post view with RESULT_OK and
		// starts My Gallery.
		dialog.getDialog().findViewById(R.id.button_gallery).performClick();
		assertTrue(postView.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(postView).getResultCode());
		Intent gallery = shadowOf(postView).getNextStartedActivity();
		assertEquals(ActivityMyGallery.class.getName(), gallery.getComponent().getClassName());

		// The gallery's first photo is the one just saved: Share sends it.
		ActivityMyGallery myGallery = Robolectric.buildActivity(ActivityMyGallery.class, gallery).setup().get();
		shadowOf(myGallery).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(myGallery).getNextStartedActivity();
		// Share starts a chooser that wraps the real send intent in EXTRA_INTENT; that intent's
		// EXTRA_STREAM Uri names the file being shared.
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		File saved = new File(shared.getPath());
		assertTrue(saved.getName().matches("terror_\\d{14}\\.jpg"));
		// Matching image_file's length ties the shared file to the saved shot rather than to the
		// older photo.
		assertEquals(postView.getFileStreamPath("image_file").length(), saved.length());
	}

	@Test
	public void failedSaveToasts() {
		// Nothing writes image_file in this test, so saving fails and the toast text must contain
		// the file name.
		ActivityPostView postView = Robolectric.buildActivity(ActivityPostView.class).setup().get();
		shadowOf(postView).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("image_file"));
	}
}
