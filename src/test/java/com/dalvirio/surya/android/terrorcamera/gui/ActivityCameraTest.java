/*
 * Robolectric tests of the camera screen, driven through ShadowCamera. setUp writes one overlay
 * image, addCamera registers fake cameras that tearDown clears, surfaceReady brings the preview's
 * surface up by hand, and shoot feeds an NV21 frame through the shadow's preview callback,
 * double-taps the shutter, waits for ActivityPostView to start and reads the saved file. The tests
 * cover the color filter, the shot's orientation, the preview thread's end, the camera switch, the
 * torch and the filter panel.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.widget.CameraPreview;
import com.dalvirio.surya.android.terrorcamera.widget.CameraPreviewBase;
import com.dalvirio.surya.android.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		File overlays = new File(mContext.getFilesDir(), "overlays");
		overlays.mkdirs();
		// A blank 40x40 PNG named terror_1.png; reverseFrameIsShotAndSaved expects exactly one
		// overlay button from it.
		FileUtil.writeBitmapAsPng(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
				new File(overlays, "terror_1.png").getAbsolutePath());
	}

	@After
	public void tearDown() {
		// ShadowCamera's camera list is static, so without this one test's cameras would leak into
		// the next.
		ShadowCamera.clearCameraInfo();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static CameraPreview preview(ActivityCamera activity) {
		// The preview must be the first child of R.id.layout; the cast fails if the layout
		// changes.
		return (CameraPreview) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
	}

	private static Camera camera(ActivityCamera activity) {
		// Reads the private field mCamera by reflection, so renaming it breaks this helper.
		return ReflectionHelpers.getField(preview(activity), "mCamera");
	}

	/** The host's part: the preview's surface comes up. */
	private static void surfaceReady(ActivityCamera activity) {
		CameraPreview preview = preview(activity);
		preview.surfaceCreated(preview.getHolder());
		// 640x480 matches the size of the frames that frame() builds.
		preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] frame(int luma) {
		// NV21 holds a full Y plane of 640*480 bytes followed by interleaved V and U at a quarter
		// of that each, 460800 bytes in all; chroma 128 is neutral, so the frame is gray.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) luma);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		return frame;
	}

	/**
	 * Feeds the frame until the preview has it, double-taps the shutter where it is on screen and
	 * reads the shot.
	 */
	private static BufferedImage shoot(ActivityCamera activity, byte[] frame) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// Frames keep coming until the preview holds a bitmap; the same 10 s deadline also bounds
		// the wait for the next activity below.
		while (preview(activity).getBitmap() == null && System.currentTimeMillis() < deadline) {
			shadowOf(camera(activity)).invokePreviewCallback(frame);
			Thread.sleep(20);
		}

		View window = activity.getWindow().getDecorView();
		View shutter = activity.findViewById(R.id.button_takePicture);
		int[] at = new int[2];
		shutter.getLocationInWindow(at);
		Rect bounds = new Rect(at[0], at[1], at[0] + shutter.getWidth(), at[1] + shutter.getHeight());
		// The shutter has to lie inside the window, or the touches below would miss it.
		assertTrue(bounds.toString(), bounds.height() > 0
				&& new Rect(0, 0, window.getWidth(), window.getHeight()).contains(bounds));
		// A quick double tap.
		for (int tap = 0; tap < 2; tap++) {
			ActivityCutTest.touch(window, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
			ActivityCutTest.touch(window, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
		}
		long tapped = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = null;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(ActivityPostView.class.getName(), next.getComponent().getClassName());
		// The second tap makes no second shot, however long the first one took.
		Thread.sleep(System.currentTimeMillis() - tapped + 500);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The shot is read back from the app's file image_file.
		return ImageIO.read(activity.getFileStreamPath("image_file"));
	}

	@Test
	public void reverseFrameIsShotAndSaved() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// Filter index 2 is expected to invert the colors, as the check below shows.
		Pref.setColorFilterIndex(mContext, 2);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.overlayButtonContainer)).getChildCount());
		surfaceReady(activity);

		// An NV21 frame of luma 50 and neutral chroma: dark gray, 40 in RGB.
		BufferedImage shot = shoot(activity, frame(50));
		// No sensor is added, so the orientation stays 0, and the shot is portrait: the 640x480
		// landscape frame turned a quarter.
		assertEquals(480, shot.getWidth());
		assertEquals(640, shot.getHeight());
		int red = (shot.getRGB(240, 320) >> 16) & 0xff;
		// Inverting 40 gives 255 - 40 = 215; 4 either way allows for rounding in the color
		// conversion.
		assertTrue("inverted dark gray: " + red, Math.abs(red - 215) <= 4);
	}

	@Test
	public void shotWithLeftSideUpIsUpright() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		Pref.setColorFilterIndex(mContext, 1);
		ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class);
		// The accelerometer is added before setup so that it already exists when the activity
		// registers its listeners.
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityCamera activity = controller.setup().get();
		surfaceReady(activity);
		// Held with its left side up.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { -9.81f, 0, 0 }).build());

		// The scene's top lies on the phone's left side, which is the sensor frame's last rows.
		byte[] frame = frame(16);
		// Rows 400 to 479 are bright (luma 235) and the rest dark (16).
		Arrays.fill(frame, 400 * 640, 640 * 480, (byte) 235);
		BufferedImage shot = shoot(activity, frame);
		// Held sideways, the shot comes out landscape.
		assertEquals(640, shot.getWidth());
		assertEquals(480, shot.getHeight());
		// The bright rows have to end up at the top of the shot and the dark ones at the bottom,
		// checked on the green channel.
		assertTrue(((shot.getRGB(320, 40) >> 8) & 0xff) > 200);
		assertTrue(((shot.getRGB(320, 440) >> 8) & 0xff) < 50);
	}

	/** The threads now running the preview's frame loop. */
	private static Set<Thread> previewThreads() {
		// Scans every live thread's stack for a frame in CameraPreviewBase.run; the set counts
		// each thread once.
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(CameraPreviewBase.class.getName()) && frame.getMethodName().equals("run")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void previewThreadEndsWhenTheScreenIsLeft() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class).setup();
		CameraPreview preview = preview(controller.get());
		// Threads from earlier tests are noted first, so that only the thread this test starts is
		// counted.
		Set<Thread> before = previewThreads();
		surfaceReady(controller.get());
		Set<Thread> started = new HashSet<Thread>();
		long deadline = System.currentTimeMillis() + 10000;
		while (started.isEmpty() && System.currentTimeMillis() < deadline) {
			started = previewThreads();
			started.removeAll(before);
		}
		// Bringing the surface up must start exactly one frame loop.
		assertEquals(1, started.size());

		// Leaving releases the camera and removes the preview, whose surface then goes.
		controller.pause();
		// The test plays the host's part again, as in surfaceReady.
		preview.surfaceDestroyed(preview.getHolder());
		Thread thread = started.iterator().next();
		thread.join(5000);
		// The loop has 5 s to notice the surface is gone and end.
		assertFalse(thread.isAlive());
	}

	@Test
	public void switchCameraOnlyWithTwoCameras() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		// With one camera there is nothing to switch to, so the item is hidden.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch_camera).isVisible());

		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// A new activity is built so that its menu is made with both cameras registered.
		activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch_camera).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_switch_camera);
		// Switching opens camera 1, the front one.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void torchOnlyWhereSupported() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		// The shadow's default parameters offer no torch, so the flash item is hidden.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_flash).isVisible());

		activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		Camera.Parameters params = camera(activity).getParameters();
		// The camera is given off and torch flash modes before its surface comes up, and the menu
		// then shows the flash item.
		params.set("flash-mode-values", "off,torch");
		params.set("flash-mode", "off");
		surfaceReady(activity);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_flash).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
		// A second click turns the torch off again.
		shadowOf(activity).clickMenuItem(R.id.action_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
	}

	@Test
	public void filterPanelChoiceKeptInPref() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_filters);
		// Idling lets the fragment transaction that adds the panel run.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentFilters panel = (FragmentFilters) activity.getSupportFragmentManager()
				.findFragmentByTag(FragmentFilters.FRAGMENT_TAG);
		assertNotNull(panel);

		// The filter views carry tags filter_N; a click on one stores N in Pref.
		panel.getView().findViewWithTag("filter_2").performClick();
		assertEquals(2, Pref.getColorFilterIndex(mContext));
		// A click on the panel's background closes it, once the looper has run the removal.
		panel.getView().findViewById(R.id.panel_filters).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentFilters.FRAGMENT_TAG));
	}
}
