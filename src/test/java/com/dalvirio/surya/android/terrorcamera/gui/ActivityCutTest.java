/*
 * Drives the stamp-cutting screen under Robolectric, starting from a 1700x1700 red JPEG that setUp
 * writes to the app cache. The main test picks that photo through the title screen's gallery
 * dialog, traces a closed line over it, and follows the result through the resized copy, the stamp
 * file, the saved overlay and the hand-off to the camera. Other tests cover where the photo sits
 * on the display, a cut that ends while the screen is stopped or rebuilt, a file that is no image,
 * the first-run help dialog and the retry button. The choreographer is paused, so every step moves
 * the main looper on in fixed 50 ms slices.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActivityCutTest {
	/**
	 * The photo handed to the cut screen, rewritten by setUp before each test; one test overwrites
	 * it with a plain 600x400 PNG under the same name.
	 */
	private File mPhoto;

	@Before
	public void setUp() throws Exception {
		// With frames paused they run only as the main looper's clock is advanced, which is why
		// the helpers use idleFor rather than running the looper until it is empty.
		ShadowChoreographer.setPaused(true);
		// A red photo twice the cut screen's bound each way, so it is sampled down by 2.
		BufferedImage image = new BufferedImage(1700, 1700, BufferedImage.TYPE_INT_RGB);
		// Every pixel gets full red and no green or blue, which isRed later looks for within a
		// small tolerance.
		for (int y = 0; y < 1700; y++) {
			for (int x = 0; x < 1700; x++) {
				image.setRGB(x, y, 0xff0000);
			}
		}
		mPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		ImageIO.write(image, "jpg", mPhoto);
	}

	/**
	 * Advances the main looper's clock by 50 ms and runs whatever falls due in that slice, paused
	 * frames included.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static Fragment fragment(ActivityCut cut, String tag) {
		return cut.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Reads the pixel at (10, 10) of the shown bitmap. The margins allow for JPEG compression
	 * moving channels a little off 255 and 0. The view must hold a BitmapDrawable, or the cast
	 * throws.
	 */
	private static boolean isRed(ImageView view) {
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
		return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
	}

	/** A touch event dispatched to the view; the camera test taps its shutter with it too. */
	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Traces a closed line over the photo, runs meanwhile while the cut task works, and waits for
	 * the confirm screen.
	 */
	private static void trace(ActivityCut cut, Runnable meanwhile) throws InterruptedException {
		// The stroke goes down at (50,150), moves twice and lifts at (60,280). The up event ends
		// the stroke and starts the cut, so meanwhile runs while that work is in flight.
		View path = cut.findViewById(R.id.pathview);
		touch(path, MotionEvent.ACTION_DOWN, 50, 150);
		touch(path, MotionEvent.ACTION_MOVE, 250, 160);
		touch(path, MotionEvent.ACTION_MOVE, 240, 300);
		touch(path, MotionEvent.ACTION_UP, 60, 280);
		meanwhile.run();
		// Polls for up to 60 s of wall time. Each round idles the looper for one 50 ms slice and
		// sleeps 20 ms so the background work can post its result. On timeout it returns quietly,
		// and the caller's assertion reports the failure.
		long deadline = System.currentTimeMillis() + 60000;
		while (fragment(cut, FragmentConfirmCut.FRAGMENT_TAG) == null && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void pickedPhotoIsCutIntoSavedStamp() throws Exception {
		ActivityTitle title = Robolectric.buildActivity(ActivityTitle.class).setup().get();
		title.findViewById(R.id.button_createStamp).performClick();
		idle();
		DialogCreateStamp dialog = (DialogCreateStamp) title.getSupportFragmentManager()
				.findFragmentByTag(DialogCreateStamp.FRAGMENT_TAG);
		dialog.getDialog().findViewById(R.id.button_gallery).performClick();
		Intent pick = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Feeds the pick back as if a gallery had returned the photo's file Uri; the title answers
		// by starting the cut screen with the intent checked next.
		shadowOf(title).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mPhoto)));
		Intent cutIntent = shadowOf(title).getNextStartedActivity();
		assertEquals(ActivityCut.class.getName(), cutIntent.getComponent().getClassName());

		ActivityCut cut = Robolectric.buildActivity(ActivityCut.class, cutIntent).setup().get();
		idle();
		// The stored copy "resized" is the photo sampled down: 1700 / 2 = 850 px wide.
		assertEquals(850, ImageIO.read(cut.getFileStreamPath("resized")).getWidth());
		// With the normal colour option chosen, the shown picture must still carry the photo's
		// red.
		shadowOf(cut).clickMenuItem(R.id.action_color_normal);
		assertTrue(isRed((ImageView) cut.findViewById(R.id.pictureview)));

		trace(cut, () -> { });
		assertNotNull(fragment(cut, FragmentConfirmCut.FRAGMENT_TAG));
		// Fitted to 250 px on its long side, its edge faded out and its middle kept.
		BufferedImage stamp = ImageIO.read(cut.getFileStreamPath("image_file"));
		assertEquals(250, Math.max(stamp.getWidth(), stamp.getHeight()));
		// getRGB >>> 24 takes the alpha byte: 0 at the top-left corner and 0xff at the centre.
		assertEquals(0, stamp.getRGB(0, 0) >>> 24);
		assertEquals(0xff, stamp.getRGB(stamp.getWidth() / 2, stamp.getHeight() / 2) >>> 24);

		// Save adds the stamp to the overlay list, finishes the cut screen and starts the camera.
		cut.findViewById(R.id.button_save).performClick();
		// The list holds no other overlays in this test, so its first entry is the new one.
		File saved = AppUtil.getOverlayList(cut).get(0);
		assertTrue(saved.getName().matches("terror_\\d{14}\\.png"));
		// The equal length matches a byte-for-byte copy of image_file.
		assertEquals(cut.getFileStreamPath("image_file").length(), saved.length());
		assertTrue(cut.isFinishing());
		Intent camera = shadowOf(cut).getNextStartedActivity();
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		// stamp_index 0 is the new stamp's place in the overlay list.
		assertEquals(0, camera.getIntExtra("stamp_index", -1));
	}

	@Test
	public void photoLiesWhereTheCutTakesTheTracedLine() throws Exception {
		// A plain 600x400 PNG, so the fitted size below follows from a known aspect ratio.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", mPhoto);
		ActivityCut cut = Robolectric.buildActivity(ActivityCut.class,
				new Intent().putExtra("filepath", mPhoto.getAbsolutePath())).setup().get();
		idle();
		// The cut takes touch points as display points, with the photo fitted in the middle of
		// the display: 320x213 from y 129 on Robolectric's default 320x470 screen.
		View path = cut.findViewById(R.id.pathview);
		int[] at = new int[2];
		path.getLocationOnScreen(at);
		// The path view starts at the screen's top-left corner and fills the screen, so its touch
		// points are screen points.
		assertEquals("0,0 320x470", at[0] + "," + at[1] + " " + path.getWidth() + "x" + path.getHeight());
		ImageView picture = (ImageView) cut.findViewById(R.id.pictureview);
		// The photo's bounds are mapped through the ImageView's image matrix and then moved by the
		// view's screen position. Worked example: 600x400 fitted to a width of 320 is scaled by
		// 320/600, giving a height of about 213. Centred in 470 it starts at (470 - 213) / 2,
		// about 129, and ends at about 342.
		RectF shown = new RectF(0, 0, 600, 400);
		picture.getImageMatrix().mapRect(shown);
		picture.getLocationOnScreen(at);
		shown.offset(at[0], at[1]);
		// Within the cut's whole-pixel rounding.
		assertEquals(0, shown.left, 1);
		assertEquals(129, shown.top, 1);
		assertEquals(320, shown.right, 1);
		assertEquals(342, shown.bottom, 1);
	}

	@Test
	public void cutEndingWhileLeftIsConfirmedOnReturnAndAfterTurning() throws Exception {
		// The same intent is reused for the rebuilt screen, so it sees the same file path.
		Intent intent = new Intent().putExtra("filepath", mPhoto.getAbsolutePath());
		ActivityController<ActivityCut> controller = Robolectric.buildActivity(ActivityCut.class, intent).setup();
		idle();
		// The app goes to the background while the stamp is made.
		trace(controller.get(), () -> controller.pause().saveInstanceState(new Bundle()).stop());
		controller.start().resume();
		idle();
		// After start and resume, the confirm fragment must be the resumed screen.
		assertTrue(fragment(controller.get(), FragmentConfirmCut.FRAGMENT_TAG).isResumed());

		// The phone is turned: the screen is made again from its saved state.
		Bundle state = new Bundle();
		// Destroying and rebuilding from the saved bundle stands for a rotation; the confirm
		// fragment must come back from that state and be resumed.
		controller.pause().saveInstanceState(state).stop().destroy();
		ActivityCut turned = Robolectric.buildActivity(ActivityCut.class, intent).setup(state).get();
		idle();
		assertTrue(fragment(turned, FragmentConfirmCut.FRAGMENT_TAG).isResumed());
	}

	@Test
	public void fileThatIsNoImageIsToldAndLeft() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		// A file holding only text, under a .txt name.
		Files.write(text.toPath(), "no image".getBytes("UTF-8"));
		// As on a device: a file that is no image decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ActivityCut cut = Robolectric.buildActivity(ActivityCut.class,
				new Intent().putExtra("filepath", text.getAbsolutePath())).setup().get();
		idle();
		// The screen shows a toast and finishes rather than staying open; the toast's text is not
		// checked.
		assertTrue(cut.isFinishing());
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void helpShowsByItselfOnlyTheFirstTime() {
		// Both launches run in the same application within one test, so whatever the first launch
		// leaves behind about the help having been shown is visible to the second.
		Intent intent = new Intent().putExtra("filepath", mPhoto.getAbsolutePath());
		ActivityCut cut = Robolectric.buildActivity(ActivityCut.class, intent).setup().get();
		idle();
		// The help dialog is a child fragment of FragmentCut, not of the activity's own manager.
		assertNotNull(fragment(cut, FragmentCut.FRAGMENT_TAG).getChildFragmentManager()
				.findFragmentByTag(DialogHelp.FRAGMENT_TAG));

		cut = Robolectric.buildActivity(ActivityCut.class, intent).setup().get();
		idle();
		assertNull(fragment(cut, FragmentCut.FRAGMENT_TAG).getChildFragmentManager()
				.findFragmentByTag(DialogHelp.FRAGMENT_TAG));
	}

	@Test
	public void retryGoesBackToCutScreenWithoutStamp() throws Exception {
		Intent intent = new Intent().putExtra("filepath", mPhoto.getAbsolutePath());
		ActivityCut cut = Robolectric.buildActivity(ActivityCut.class, intent).setup().get();
		idle();
		trace(cut, () -> { });
		// Retry after a finished cut must pop the back stack to empty and leave the cut fragment
		// added. The confirm fragment may still be found by tag but must no longer be added. No
		// overlay is saved, and the activity stays open.
		cut.findViewById(R.id.button_retry).performClick();
		idle();
		assertEquals(0, cut.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(fragment(cut, FragmentConfirmCut.FRAGMENT_TAG).isAdded());
		assertTrue(fragment(cut, FragmentCut.FRAGMENT_TAG).isAdded());
		assertTrue(AppUtil.getOverlayList(cut).isEmpty());
		assertFalse(cut.isFinishing());
	}
}
