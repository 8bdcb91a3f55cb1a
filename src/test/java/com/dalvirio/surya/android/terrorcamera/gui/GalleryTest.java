/*
 * Covers the stamp gallery, My Gallery and My Gallery's thumbnail adapter, each fed by twoImages.
 * The stamp gallery must keep its page across a rebuild and pass that page to the camera as
 * stamp_index. My Gallery must delete the shown photo only after confirmation, telling the media
 * store through MediaStoreProvider, which records the paths. The adapter test checks that a
 * thumbnail arriving late does not overwrite a cell already bound to another photo.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.cache.BitmapCache;
import com.dalvirio.surya.android.util.mygallery.ActivityMyGallery;
import com.dalvirio.surya.android.util.mygallery.FragmentMyGalleryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** The device's media store as far as the gallery uses it: entries deleted by path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Each delete records its first selection argument, which the test compares with the
		 * deleted file's path, and reports one row deleted. query and the remaining members are
		 * empty stubs.
		 */
		final List<String> mDeleted = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			mDeleted.add(selectionArgs[0]);
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Two image files in dir, "terror_2" the newer. */
	private static File[] twoImages(File dir, String extension) throws Exception {
		// The content is written as PNG whatever the extension. terror_2 is the newer file by 1000
		// ms.
		dir.mkdirs();
		File[] files = { new File(dir, "terror_1" + extension), new File(dir, "terror_2" + extension) };
		for (int i = 0; i < files.length; i++) {
			FileUtil.writeBitmapAsPng(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), files[i].getAbsolutePath());
			files[i].setLastModified(1000000000000L + i * 1000);
		}
		return files;
	}

	@Test
	public void stampGalleryCreatesWithShownStamp() throws Exception {
		twoImages(new File(RuntimeEnvironment.getApplication().getFilesDir(), "overlays"), ".png");
		ActivityController<ActivityStampGallery> controller = Robolectric.buildActivity(ActivityStampGallery.class).setup();
		((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
		// The phone is turned: the screen is made again from its saved state, on the same stamp.
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		ActivityStampGallery gallery = Robolectric.buildActivity(ActivityStampGallery.class).setup(state).get();
		gallery.findViewById(R.id.button_create).performClick();

		Intent camera = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		assertEquals(1, camera.getIntExtra("stamp_index", -1));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void myGalleryDeletesShownPhotoAfterConfirm() throws Exception {
		File[] photos = twoImages(new File(Environment.getExternalStorageDirectory(), "TerrorCamera"), ".jpg");
		// Registered under MediaStore.AUTHORITY, so the gallery's media-store deletes reach this
		// stub.
		MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityMyGallery gallery = Robolectric.buildActivity(ActivityMyGallery.class).setup().get();
		// My Gallery hides the create button that the stamp gallery shows.
		assertEquals(View.GONE, gallery.findViewById(R.id.button_create).getVisibility());

		shadowOf(gallery).clickMenuItem(R.id.action_delete);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels, and the shown photo, the newer one, stays.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(photos[1].exists());

		shadowOf(gallery).clickMenuItem(R.id.action_delete);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes only the shown photo, passes exactly its path to the media store,
		// toasts, and leaves the list fragment in place.
		assertFalse(photos[1].exists());
		assertTrue(photos[0].exists());
		assertEquals(Arrays.asList(photos[1].getAbsolutePath()), mediaStore.mDeleted);
		assertEquals(gallery.getString(R.string.msg_delete_complete), ShadowToast.getTextOfLatestToast());
		assertNotNull(gallery.getSupportFragmentManager().findFragmentByTag(FragmentMyGalleryList.FRAGMENT_TAG));
	}

	@Test
	public void lateThumbnailIsNotShownInReusedCell() throws Exception {
		// Thumbnail sources in the cache folder, named with a "_cell.png" ending.
		File[] photos = twoImages(new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs"), "_cell.png");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// ImageAdapter is an inner class, so it is built through a fragment instance; the resource
		// id is 0.
		FragmentMyGalleryList.ImageAdapter adapter = FragmentMyGalleryList.newInstance().new ImageAdapter(
				activity, 0, Arrays.asList(photos));
		BitmapCache cache = BitmapCache.getInstance();
		// Loads photo 1's thumbnail in the background, waits until the cache holds it under "tn_"
		// plus the file name, then runs the posted result.
		adapter.getView(1, null, null);
		while (cache.getBitmap("tn_" + photos[1].getName()) == null) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// The cell is bound to the first photo, and reused for the second, already cached, before
		// the first one's thumbnail comes in.
		ImageView cell = (ImageView) adapter.getView(0, null, null);
		// Waits until something is queued on the main looper, taken here as photo 0's thumbnail
		// coming in; it is not run yet.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// Rebinds the same cell to photo 1 from the cache before the queued photo 0 result runs;
		// after idling, the cell must still show photo 1.
		adapter.getView(1, cell, null);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		assertEquals(photos[1].getAbsolutePath(), shadowOf(shown).getCreatedFromPath());
	}
}
