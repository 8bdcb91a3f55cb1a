/*
 * Tests the title screen's behaviour. The visible buttons follow the stamp files present, and
 * Create Stamp opens its dialog. Back either finishes at once or first shows a dialog, depending
 * on the stored interstitial type. A crash kept by ErrorReporter is offered by mail on the next
 * start, and the Twitter item appears only when the Twitter app is installed. A house ad opens its
 * link, and the request queue's threads end when the screen is destroyed. The choreographer is
 * paused, so idle advances the clock in 50 ms slices.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.adpager.FragmentAdPager;
import com.dalvirio.surya.android.util.ErrorReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTitleTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// The title pulses for ever: frames run only as the clock is advanced.
		ShadowChoreographer.setPaused(true);
		// The default handler is process-wide and would outlive a test; clearing it keeps
		// ErrorReporter's handler from one test out of the next.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Runs a few frames: the paused frames hold back other messages until they run. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private ActivityTitle startTitle() {
		ActivityTitle title = Robolectric.buildActivity(ActivityTitle.class).setup().get();
		idle();
		return title;
	}

	@Test
	public void buttonsFollowStampsAndCreateStampShowsDialog() throws Exception {
		// Two empty files in the overlays folder are enough to count as stamps here.
		File overlays = new File(mContext.getFilesDir(), "overlays");
		overlays.mkdirs();
		new File(overlays, "terror_1.png").createNewFile();
		new File(overlays, "terror_2.png").createNewFile();
		ActivityTitle title = startTitle();

		assertEquals(View.VISIBLE, title.findViewById(R.id.button_create).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.button_prank).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.button_createStamp).getVisibility());
		assertEquals(View.GONE, title.findViewById(R.id.button_mygallery).getVisibility());

		title.findViewById(R.id.button_createStamp).performClick();
		idle();
		assertNotNull(title.getSupportFragmentManager().findFragmentByTag(DialogCreateStamp.FRAGMENT_TAG));
	}

	@Test
	public void backAtRootFollowsInterstitialType() {
		// The second argument is the interstitial type the test varies; with "none" a back press
		// finishes the screen at once.
		Pref.setConfig(mContext, 1, "none", "none", "[]");
		ActivityTitle title = startTitle();
		title.onBackPressed();
		assertTrue(title.isFinishing());

		// For these two types, back leaves the screen open until the dialog's positive button is
		// pressed.
		for (String type : new String[] { "nend", "bead" }) {
			Pref.setConfig(mContext, 1, type, "none", "[]");
			title = startTitle();
			title.onBackPressed();
			idle();
			assertFalse(type, title.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(type, title.isFinishing());
		}
	}

	@Test
	public void crashIsKeptAndOfferedByMailOnNextStart() {
		// Collects whatever ErrorReporter hands on to the handler that was installed before it.
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		// Setup runs twice, yet the throwable must still reach the earlier handler exactly once.
		ErrorReporter.setup(mContext);
		ErrorReporter.setup(mContext);
		// The handler is called directly rather than by throwing, so the test thread is not
		// killed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		assertEquals(1, handedOn.size());

		// On the next start the title finds the saved report and shows a dialog titled with
		// error_reporter[0].
		ActivityTitle title = startTitle();
		String[] texts = title.getResources().getStringArray(R.array.error_reporter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(texts[0], shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent mail = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The positive button sends to the address in error_reporter[4], the text carries the
		// throwable, and bug_report.txt is gone afterwards.
		assertEquals("mailto:" + texts[4], mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
		assertFalse(new File(mContext.getFilesDir(), "bug_report.txt").exists());
	}

	@Test
	public void twitterItemOnlyWithTwitterApp() {
		Menu menu = shadowOf(startTitle()).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_twitter).isVisible());

		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Registers a package under that name with the shadow package manager, so the next title
		// screen finds it.
		shadowOf(mContext.getPackageManager()).installPackage(twitter);
		ActivityTitle title = startTitle();
		menu = shadowOf(title).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_twitter).isVisible());

		shadowOf(title).clickMenuItem(R.id.action_twitter);
		Intent search = shadowOf(title).getNextStartedActivity();
		assertEquals("com.twitter.android", search.getPackage());
		// %23 is the URL encoding of '#', so the search is for the hashtag.
		assertEquals("https://twitter.com/search?q=%23TerrorCamera", search.getDataString());
	}

	@Test
	public void houseAdTapOpensItsLink() {
		// A single house ad whose link the tap must open.
		Pref.setConfig(mContext, 1, "none", "none",
				"[{\"image\": \"http://127.0.0.1:1/ad.png\", \"link\": \"market://details?id=ad.one\"}]");
		ActivityTitle title = startTitle();
		Fragment fragmentTitle = title.getSupportFragmentManager().findFragmentByTag(FragmentTitle.FRAGMENT_TAG);
		FragmentAdPager page = null;
		// The ad page is looked up among FragmentTitle's child fragments; if none matches, page
		// stays null and the click throws.
		for (Fragment f : fragmentTitle.getChildFragmentManager().getFragments()) {
			if (f instanceof FragmentAdPager) {
				page = (FragmentAdPager) f;
			}
		}
		page.getView().performClick();

		Intent link = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=ad.one", link.getDataString());
	}

	@Test
	public void leavingTheTitleEndsItsRequestThreads() throws Exception {
		ActivityController<ActivityTitle> controller = Robolectric.buildActivity(ActivityTitle.class).setup();
		idle();
		// Reads private fields by name through reflection: mRequestQueue on the activity, then
		// mDispatchers and mCacheDispatcher on the queue. Renaming any of them breaks this test.
		Object queue = ReflectionHelpers.getField(controller.get(), "mRequestQueue");
		List<Thread> threads = new ArrayList<Thread>(Arrays.asList((Thread[]) ReflectionHelpers.getField(queue, "mDispatchers")));
		threads.add((Thread) ReflectionHelpers.getField(queue, "mCacheDispatcher"));
		controller.pause().stop().destroy();
		for (Thread thread : threads) {
			// Each thread gets up to 5 s to end after destroy and is named in the failure message.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
