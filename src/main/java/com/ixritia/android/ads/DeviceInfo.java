/*
 * Collects device and app details for ad requests. The constructor stores the ad size, the
 * Settings.Secure ANDROID_ID and the package name in static fields, so the matching static getters
 * return 0 or null until an instance has been built. Model, OS release, SDK level and os.name are
 * read fresh on each call.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo
{
	/**
	 * These are static, so each new instance overwrites the values that every caller sees.
	 */
	private static int adWidth;
	private static int adHeight;
	private static String userId;
	private static String appId;
	
	/**
	 * Records the measured ad size and the ids of this device and app for the request headers.
	 */
	public DeviceInfo(Context context, int width, int height)
	{
		adWidth = width;
		adHeight = height;
		userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		appId = context.getPackageName();
	}
	
	public static int getAdWidth()
	{
		return adWidth;
	}
	
	public static int getAdHeight()
	{
		return adHeight;
	}
	
	public static String getUserId()
	{
		return userId;
	}
	
	public static String getSystem()
	{
		return System.getProperty("os.name");
	}
	
	public static String getAppId()
	{
		return appId;
	}
	
	public static String getModel()
	{
		return Build.MODEL;
	}
	
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getSdkVersion()
	{
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
