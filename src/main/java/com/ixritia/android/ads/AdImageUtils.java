/*
 * Static helpers for the ad views: scaling a bitmap by a matrix, downloading one over HTTP with
 * device headers, measuring and cutting mixed Japanese and English text by display width, and
 * averaging two hex colours. The banner views use blendColors for their gradient tops and the
 * width functions to split ad text into lines.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class AdImageUtils
{
	/**
	 * Bitmapのサイズをリサイズする。
	 */
	public static Bitmap scaleBitmap(Bitmap source, int widthOrg, int heightOrg, int widthNew, int heightNew)
	{
		Matrix matrix = new Matrix();
		// Separate float factors stretch each axis on its own, so aspect ratio is not kept:
		// scaling 100x50 to 320x48 gives factors of 3.2 and 0.96.
		matrix.postScale((float) widthNew / widthOrg, (float) heightNew / heightOrg);
		Bitmap scaledBitmap = Bitmap.createBitmap(source, 0, 0, widthOrg, heightOrg, matrix, true);
		return scaledBitmap;
	}
	
	/**
	 * Bitmapをダウンロードする。
	 */
	public static Bitmap downloadBitmap(String url)
	{
		final URL u;
		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			// A malformed URL yields null, the same result as a failed download.
			return null;
		}
		
		Bitmap bmp = null;
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) u.openConnection();
			con.addRequestProperty("yichaadv-uid", DeviceInfo.getUserId());
			con.addRequestProperty("yichaadv-sys", DeviceInfo.getSystem());
			con.addRequestProperty("yichaadv-appid", DeviceInfo.getAppId());
			con.addRequestProperty("yichaadv-model", DeviceInfo.getModel());
			con.addRequestProperty("yichaadv-osver", DeviceInfo.getOsVersion());
			con.addRequestProperty("yichaadv-sdkver", DeviceInfo.getSdkVersion());
			con.setDoInput(true);
			con.connect();
			
			// decodeStream also returns null for data it cannot decode, so a null result covers
			// both network and format failures.
			bmp = BitmapFactory.decodeStream(con.getInputStream());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			bmp = null;
		}
		finally
		{
			// Closes the stream and the connection, on success and on error.
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return bmp;
	}
	
	/**
	 * 指定の幅で文字列を切り取る。日英混在可。
	 */
	public static String truncateByWidth(String str, int offset, int length)
	{
		// Width is counted from offset, which is a char index, and stops before the char that
		// would pass length, so a wide char is never split: "abあい" with a limit of 5 gives "abあ",
		// which has width 4.
		if (str.length() == 0) return (str);
		
		int endIndex = str.length();
		int cutWidth = 0;
		StringBuilder sb = new StringBuilder();
		
		for (int i = offset; i < endIndex; i++)
		{
			char c = str.charAt(i);
			cutWidth += isHalfWidth(c) ? 1 : 2;
			
			if (cutWidth > length)
			{
				break;
			}
			
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * 2色を混ぜる。
	 */
	public static String blendColors(String colorA, String colorB)
	{
		String colorA_R = colorA.substring(1, 3);
		String colorA_G = colorA.substring(3, 5);
		String colorA_B = colorA.substring(5, 7);
		
		String colorB_R = colorB.substring(1, 3);
		String colorB_G = colorB.substring(3, 5);
		String colorB_B = colorB.substring(5, 7);
		
		int newColor_R = (Integer.parseInt(colorA_R, 16)  + Integer.parseInt(colorB_R, 16)) / 2;
		int newColor_G = (Integer.parseInt(colorA_G, 16)  + Integer.parseInt(colorB_G, 16)) / 2;
		int newColor_B = (Integer.parseInt(colorA_B, 16)  + Integer.parseInt(colorB_B, 16)) / 2;
		
		// OR-ing with 0xFFFFFF00 makes toHexString print eight digits, so the last two are always
		// zero-padded: a channel of 10 gives "ffffff0a" and then "0a".
		String colorNew_R = Integer.toHexString(0xFFFFFF00 | (0x000000FF & newColor_R)).substring(6);
		String colorNew_G = Integer.toHexString(0xFFFFFF00 | (0x000000FF & newColor_G)).substring(6);
		String colorNew_B = Integer.toHexString(0xFFFFFF00 | (0x000000FF & newColor_B)).substring(6);
		
		return "#" + colorNew_R + colorNew_G + colorNew_B;
	}
	
	/**
	 * 半角かどうかを判断する。
	 */
	private static boolean isHalfWidth(char c) {
		// Printable ASCII and the half-width katakana block count as width 1; every other char
		// counts as 2, including control chars and each half of a surrogate pair.
		return (0x20 <= c && c <= 0x7e) || (0xff61 <= c && c <= 0xff9f);
	}
	
	/**
	 * 文字列の幅を全角の2倍とした場合の実際の幅を返す。
	 */
	public static int getDisplayWidth(String str) {
		if (str.length() == 0) return 0;
		
		int endIndex = str.length();
		int cutWidth = 0;
		
		for (int i = 0; i < endIndex; i++) {
			cutWidth += isHalfWidth(str.charAt(i)) ? 1 : 2;
		}
		return cutWidth;
	}
}
