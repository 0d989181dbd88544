package com.norroza.ARShooting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Reads the static that holds the camera, null once it is released.
	 */
	private static Camera camera() {
		return ReflectionHelpers.getStaticField(CameraManager.class, "camera");
	}

	/** The camera is held in a static, which outlives a test. */
	@After
	public void releaseCamera() {
		CameraManager.releaseCamera();
	}

	@Test
	public void surfaceOpensPreviewsAndReleasesCameraWithMain() {
		ActivityController<Main> controller = MainTest.launch(0, 0);
		ViewGroup root = controller.get().findViewById(android.R.id.content);
		CameraView view = (CameraView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		SurfaceHolder holder = view.getHolder();
		assertTrue(CameraView.viewWidth > 0 && CameraView.viewHeight > 0);

		// Creating the surface opens the camera on this holder without starting the preview; the
		// size change starts it.
		view.surfaceCreated(holder);
		Camera camera = camera();
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertFalse(shadowOf(camera).isPreviewing());
		view.surfaceChanged(holder, PixelFormat.OPAQUE, 320, 400);
		assertTrue(shadowOf(camera).isPreviewing());
		assertNotNull(camera.getParameters().getPreviewSize());

		// Pausing Main releases the camera and clears the static.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(camera());

		// A new surface before resume lets resume start previewing again.
		view.surfaceCreated(holder);
		controller.resume();
		assertTrue(shadowOf(camera()).isPreviewing());
		view.surfaceDestroyed(holder);
		assertNull(camera());
	}

	@Test
	public void previewSizeRuleAndFallbacks() {
		Main main = MainTest.start(0, 0);
		SurfaceHolder holder = ((CameraView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0)).getHolder();
		CameraManager.openCamera(holder, main);
		Camera camera = camera();
		Camera.Parameters params = camera.getParameters();
		// Offered: 320x240 and 640x480 (4:3), then 640x384 and 1000x600 (5:3).
		shadowOf(params).addSupportedPreviewSize(640, 384);
		shadowOf(params).addSupportedPreviewSize(1000, 600);
		// 400x200 is the surface size, used wherever no offered size is taken.
		CameraManager.initSize(400, 200);

		// A 5:3 view takes the 5:3 size of the closest height, not 640x480 of the same height.
		CameraView.viewWidth = 800;
		CameraView.viewHeight = 480;
		CameraManager.setPreview(holder);
		// 640x384 is 96 off in height and 1000x600 is 120 off; 640x480 matches the height but is
		// not 5:3.
		assertEquals(384, params.getPreviewSize().height);
		assertEquals(640, params.getPreviewSize().width);

		// No size of the view's ratio: the closest height.
		CameraView.viewWidth = 1000;
		CameraView.viewHeight = 300;
		CameraManager.setPreview(holder);
		// 1000x300 is 10:3; of all heights, 240 is closest to 300 (60 against 84).
		assertEquals(240, params.getPreviewSize().height);

		// The listed models take the surface size.
		ShadowBuild.setModel("IS04");
		CameraManager.setPreview(holder);
		assertEquals(400, params.getPreviewSize().width);
		assertEquals(200, params.getPreviewSize().height);
		// Put back so that later steps follow the size rules again.
		ShadowBuild.setModel("Pixel");

		// So does a camera that offers no sizes.
		CameraManager.initSize(300, 150);
		shadowOf(params).initSupportedPreviewSizes();
		CameraManager.setPreview(holder);
		assertEquals(300, params.getPreviewSize().width);
		assertEquals(150, params.getPreviewSize().height);
		assertTrue(shadowOf(camera()).isPreviewing());

		// Sizes that fail to be read reopen the camera on the same surface, at the surface size.
		params.set("preview-size-values", "640x");
		CameraManager.setPreview(holder);
		// camera still refers to the released instance; camera() reads the reopened one.
		assertTrue(shadowOf(camera).isReleased());
		assertSame(holder, shadowOf(camera()).getPreviewDisplay());
		assertEquals(300, camera().getParameters().getPreviewSize().width);
		assertTrue(shadowOf(camera()).isPreviewing());
	}
}
