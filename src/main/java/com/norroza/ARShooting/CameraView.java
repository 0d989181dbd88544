/*
 * A surface view that shows the camera preview and hands the camera's lifecycle to CameraManager.
 * Surface creation opens the camera, and each size change passes the new width and height on and
 * then sets the preview. Destroying the surface releases the camera.
 */
package com.norroza.ARShooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Context context;
	/**
	 * These are static, so they hold the size from the latest measure pass of any instance and can
	 * be read without a reference to the view.
	 */
	public static int viewWidth;
	public static int viewHeight;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Push buffers let the camera feed frames straight into the surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		viewHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The size goes to CameraManager before the preview is set on the holder.
		CameraManager.initSize(width, height);
		CameraManager.setPreview(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraManager.openCamera(holder, context);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraManager.releaseCamera();
	}

}
