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
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.widget.CameraPreview;
import com.dalvirio.surya.android.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		File overlays = new File(mContext.getFilesDir(), "overlays");
		overlays.mkdirs();
		FileUtil.writeBitmapAsPng(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
				new File(overlays, "terror_1.png").getAbsolutePath());
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static CameraPreview preview(ActivityCamera activity) {
		return (CameraPreview) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
	}

	private static Camera camera(ActivityCamera activity) {
		return ReflectionHelpers.getField(preview(activity), "mCamera");
	}

	/** The host's part: the preview's surface comes up. */
	private static void surfaceReady(ActivityCamera activity) {
		CameraPreview preview = preview(activity);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 640, 480);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reverseFrameIsShotAndSaved() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		Pref.setColorFilterIndex(mContext, 2);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.overlayButtonContainer)).getChildCount());
		surfaceReady(activity);

		// An NV21 frame of luma 50 and neutral chroma: dark gray, 40 in RGB.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) 50);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		long deadline = System.currentTimeMillis() + 10000;
		while (preview(activity).getBitmap() == null && System.currentTimeMillis() < deadline) {
			shadowOf(camera(activity)).invokePreviewCallback(frame);
			Thread.sleep(20);
		}

		activity.findViewById(R.id.button_takePicture).performClick();
		Intent next = null;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(ActivityPostView.class.getName(), next.getComponent().getClassName());

		BufferedImage shot = ImageIO.read(activity.getFileStreamPath("image_file"));
		assertEquals(480, shot.getWidth());
		assertEquals(640, shot.getHeight());
		int red = (shot.getRGB(240, 320) >> 16) & 0xff;
		assertTrue("inverted dark gray: " + red, Math.abs(red - 215) <= 4);
	}

	@Test
	public void switchCameraOnlyWithTwoCameras() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch_camera).isVisible());

		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch_camera).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_switch_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void torchOnlyWhereSupported() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		surfaceReady(activity);
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_flash).isVisible());

		activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		Camera.Parameters params = camera(activity).getParameters();
		params.set("flash-mode-values", "off,torch");
		params.set("flash-mode", "off");
		surfaceReady(activity);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_flash).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
		shadowOf(activity).clickMenuItem(R.id.action_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
	}

	@Test
	public void filterPanelChoiceKeptInPref() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_filters);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentFilters panel = (FragmentFilters) activity.getSupportFragmentManager()
				.findFragmentByTag(FragmentFilters.FRAGMENT_TAG);
		assertNotNull(panel);

		panel.getView().findViewWithTag("filter_2").performClick();
		assertEquals(2, Pref.getColorFilterIndex(mContext));
		panel.getView().findViewById(R.id.panel_filters).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentFilters.FRAGMENT_TAG));
	}
}
