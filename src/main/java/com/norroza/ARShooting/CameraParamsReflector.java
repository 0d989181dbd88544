/*
 * Looks up Camera.Parameters.getSupportedPreviewSizes once by reflection, so getPreviewSizes
 * returns null instead of failing where the platform lacks that method. Unchecked exceptions
 * thrown inside the call are rethrown unwrapped and checked ones are wrapped in RuntimeException,
 * while an access error yields null.
 */
package com.norroza.ARShooting;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public final class CameraParamsReflector
{
	private static Method previewSizesMethod;
	
	static
	{
		try
		{
			previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
		}
		catch (NoSuchMethodException e)
		{
			previewSizesMethod = null;
		}
	}
	
	public static List getPreviewSizes(Camera.Parameters params)
	{	
		List result = null;
		try
		{
			if(previewSizesMethod != null)
			{
				result =  (List) previewSizesMethod.invoke(params, (Object[]) null);
			}
		}
		catch (InvocationTargetException ite)
		{
		    Throwable cause = ite.getCause();
		    if (cause instanceof RuntimeException) {
		        throw (RuntimeException) cause;
		    } else if (cause instanceof Error) {
		        throw (Error) cause;
		    } else {
		        throw new RuntimeException(ite);
		    }
		}
		catch (IllegalAccessException ie)
		{
		}
			
		return result;
	}
}
