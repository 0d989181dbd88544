/*
 * Keeps a single Camera in static state for the whole app and drives its preview. openCamera opens
 * the back-facing camera, attaches it to a SurfaceHolder and saves the context used for toasts.
 * setPreview opens the camera on demand, picks a preview size and restarts the preview, reopening
 * the camera at the initSize fallback when configuring or starting fails. releaseCamera stops and
 * frees the camera. The fallback size stays 0 by 0 until initSize is called.
 */
package com.norroza.ARShooting;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public final class CameraManager
{
	private static Camera camera = null;
	private static Context appContext;
	private static int previewWidth = 0;
	private static int previewHeight = 0;
	private static boolean previewStopped = false;
	private static boolean previewError = false;
	
	/**
	 * With w 800 and h 480 (ratio 1.667), 640x480 is skipped at ratio 1.333 and 800x480 wins with
	 * a height difference of 0. Only when no size is within 0.05 of the ratio does the nearest
	 * height win. Null sizes give null.
	 */
	private static Camera.Size findOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
	{
	    final double ASPECT_TOLERANCE = 0.05;
	    double targetRatio = (double)w / h;
	    if (sizes == null) return null;

	    Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;

	    int targetHeight = h;

	    // Among sizes matching the aspect ratio, take the one closest to targetHeight
	    for (Camera.Size size : sizes)
	    {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	        if (Math.abs(size.height - targetHeight) < minDiff) {
	            optimalSize = size;
	            minDiff = Math.abs(size.height - targetHeight);
	        }
	    }

	    // No size matches the aspect ratio: take the closest height
	    if (optimalSize == null) {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes) {
	            if (Math.abs( size.height - targetHeight) < minDiff) {
	                optimalSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	    }
	    return optimalSize;
	}
	
	public static void releaseCamera()
	{
	    if (camera != null)
	    {
	        if (camera != null) {
	            camera.stopPreview();
	        }
	        camera.release();
	        camera = null;
	    }
	}
	
	/**
	 * Sets the fallback size, which is used for the listed models, when no size list is available,
	 * and when reopening after an error.
	 */
	public static void initSize(int width, int height)
	{
		previewWidth = width;
		previewHeight = height;
	}
	
	public static void setPreview(SurfaceHolder holder)
	{
		// Reopening reuses the context saved by an earlier openCamera call.
		if(camera == null && holder != null)
		{
			openCamera(holder , appContext);
		}
		if(camera!=null && holder !=null)
		{
			try
			{
	        	Camera.Parameters params = camera.getParameters();
	    	
	    		String model = android.os.Build.MODEL;

	            List<Camera.Size> cameraSizes = CameraParamsReflector.getPreviewSizes(params);
	            
	            previewError = false;
	    		
	    		// The listed models use the size given to initSize()
	    		if(cameraSizes != null && cameraSizes.size() > 0  && !(model.equals("IS04")  || model.equals("T-01C")
	    				|| model.equals("DROIDX") || model.equals("MotoroiX"))
	    				&& previewError == false)
	    		{
	        		// A non-empty list always yields a size, since the height fallback accepts any
	        		// entry.
	        		Camera.Size size = findOptimalPreviewSize(cameraSizes, CameraView.viewWidth, CameraView.viewHeight);
	    			params.setPreviewSize(size.width, size.height);
	    		}
	    		else
	    		{
	    			params.setPreviewSize(previewWidth, previewHeight);
	    			
	    		}
	    		// The preview is stopped before its size changes; the end of this method starts it again.
	    		camera.stopPreview();
	    		camera.setParameters(params);
			}
			catch(Exception e)
			{
				e.printStackTrace();
	
				// Recovery releases and reopens the camera at the fallback size and attaches the
				// holder again; a second failure is only logged.
				try
				{
					camera.setPreviewCallback(null);
					releaseCamera();
					camera = Camera.open();
					camera.setPreviewDisplay(holder);
					Camera.Parameters params = camera.getParameters();
					params.setPreviewSize(previewWidth, previewHeight);
		            camera.setParameters(params);
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
	    	
			try
			{
				// A start failure is shown as a toast and then retried once on a freshly opened
				// camera at the fallback size.
				camera.startPreview();
			}
			catch(Exception e)
			{
				e.printStackTrace();
	            Toast.makeText( appContext, "CameraManager change() Error 1 : " + e.getMessage(), Toast.LENGTH_LONG).show();
	            try
				{
					// Reopen the camera with the fallback size and retry
					camera.setPreviewCallback(null);
					releaseCamera();
					camera = Camera.open();
					camera.setPreviewDisplay(holder);
					Camera.Parameters params = camera.getParameters();
					params.setPreviewSize(previewWidth, previewHeight);
		            camera.setParameters(params);
		            camera.startPreview();
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
		            Toast.makeText( appContext, "CameraManager change() Error 2 : " + e2.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public static void openCamera(SurfaceHolder holder, Context context)
	{
		// The context is stored even when a camera is already open.
		appContext = context;
		if(camera == null)
		{
			try
			{
				camera = Camera.open();
				if(camera == null)
				{
					// Camera.open() returns null when there is no back-facing camera, and throwing
					// here sends that case to the same handler.
					throw new RuntimeException("no back-facing camera");
				}
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				Toast.makeText( appContext, "RuntimeException  : " + e.getMessage(), Toast.LENGTH_LONG).show();
				// The failure finishes the hosting activity, so the context must be an Activity
				// for the cast below.
				releaseCamera();
				
				((Activity)appContext).finish();
				return;
			}
			try
			{
				camera.setPreviewDisplay(holder);
			}
			catch (IOException e)
			{
				Toast.makeText( appContext, "CameraManager open() Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				// camera is null afterwards, so the next setPreview call opens it again.
				releaseCamera();
			}
		}
	}
	
	//startPreviewだけ実行するとき
	public static void startPreview() 
	{
		// Starts the preview of the existing camera without changing its parameters, and does
		// nothing when no camera is open.
		if(camera != null)
		{
			camera.startPreview();
		}
	}
	
	public static void markStopped() 
	{
		previewStopped = true;
	}
}
