/*
 * Covers the prank feature from the title screen to LayerService. setUp writes two 40x40 PNG
 * stamps to the overlays folder, with terror_2 one second newer than terror_1. The tests choose a
 * stamp and a delay (or none), start the prank, then run the service that the title started. They
 * count the views in the shadow window manager to check that the stamp appears only after the
 * delay, that it shows the chosen file, and that a touch removes it and stops the service.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.LayerService;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentPrankTest {
	private Context mContext;
	/**
	 * Index 0 is terror_2, the newer file; index 1 is terror_1, one second older. Button
	 * "overlay_1" is expected to show mStamps[1].
	 */
	private File[] mStamps;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		ShadowChoreographer.setPaused(true);
		File overlays = new File(mContext.getFilesDir(), "overlays");
		overlays.mkdirs();
		mStamps = new File[] { new File(overlays, "terror_2.png"), new File(overlays, "terror_1.png") };
		for (int i = 0; i < mStamps.length; i++) {
			FileUtil.writeBitmapAsPng(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), mStamps[i].getAbsolutePath());
			mStamps[i].setLastModified(1000000000000L - i * 1000);
		}
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the prank screen from the title screen. */
	private static ActivityController<ActivityTitle> openPrank() {
		ActivityController<ActivityTitle> controller = Robolectric.buildActivity(ActivityTitle.class).setup();
		controller.get().findViewById(R.id.button_prank).performClick();
		idleFor(50);
		return controller;
	}

	/**
	 * Views added to the window manager, where the service puts its stamp.
	 */
	private List<View> layers() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	@Test
	public void secondStampShowsAfterThirtySecondsUntilTouched() {
		// The phone is turned on the prank screen: the screen is made again from its saved state.
		Bundle state = new Bundle();
		// The prank screen is destroyed and rebuilt from saved state before any choice is made, so
		// the choices below are made on the restored screen.
		openPrank().pause().saveInstanceState(state).stop().destroy();
		ActivityTitle title = Robolectric.buildActivity(ActivityTitle.class).setup(state).get();
		idleFor(50);
		title.findViewById(R.id.overlayButtonContainer).findViewWithTag("overlay_1").performClick();
		title.findViewById(R.id.radio_30).performClick();
		title.findViewById(R.id.button_start).performClick();
		idleFor(50);
		assertEquals(title.getString(R.string.msg_wait_sec, 30), ShadowToast.getTextOfLatestToast());
		assertTrue(title.isFinishing());
		// The started intent is passed on to the service below, so the title's choices reach it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LayerService.class.getName(), started.getComponent().getClassName());

		// startCommand(0, 1) means no flags and start id 1.
		ServiceController<LayerService> service = Robolectric.buildService(LayerService.class, started).create()
				.startCommand(0, 1);
		// Other views may already be in the window manager, so the test counts from here.
		int before = layers().size();
		// 29000 ms shows nothing yet; 1000 ms more reaches the 30 s chosen and adds exactly one
		// view.
		idleFor(29000);
		assertEquals(before, layers().size());
		idleFor(1000);
		assertEquals(before + 1, layers().size());
		ImageView layer = (ImageView) layers().get(before);
		Bitmap shown = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		// Robolectric's bitmap shadow records the file a bitmap was decoded from, tying the layer
		// to terror_1.
		assertEquals(mStamps[1].getAbsolutePath(), shadowOf(shown).getCreatedFromPath());

		long now = SystemClock.uptimeMillis();
		// A single down touch must remove the layer and make the service stop itself.
		layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(before, layers().size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void noDelayChosenWaitsFifteenSeconds() {
		ActivityTitle title = openPrank().get();
		title.findViewById(R.id.button_start).performClick();
		idleFor(50);
		assertEquals(title.getString(R.string.msg_wait_sec, 15), ShadowToast.getTextOfLatestToast());

		// The service is built without the title's intent here, and still shows a stamp after 15
		// s.
		Robolectric.buildService(LayerService.class).create().startCommand(0, 1);
		int before = layers().size();
		// 14900 ms shows nothing yet; 100 ms more completes 15 s and adds one view.
		idleFor(14900);
		assertEquals(before, layers().size());
		idleFor(100);
		assertEquals(before + 1, layers().size());
	}
}
