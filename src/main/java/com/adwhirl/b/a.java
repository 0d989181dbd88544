/*
 * Screen and byte helpers. The display density is read once and cached in a static field, with -1
 * meaning not yet read. Bytes become lowercase hex, two characters per byte.
 */
package com.adwhirl.b;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class a {
	
	private static double density = -1;

	public static double a(Activity activity) {
		if (density == -1) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return density;
	}
	
	/**
	 * If density is 0 or less, the pixel count comes back unchanged. Otherwise the product is
	 * truncated, so 3 px at density 1.5 gives 4.
	 */
	public static int a(int pixel, double density) {
		return (int) ((density > 0) ? (pixel * density) : pixel);
	}
	
	public static String a(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (byte b2 : b) {
			int high = (b2>>>4) & 0xf;
			// The first pass writes the high nibble and the second the low, so byte 0x3C gives
			// "3c".
			for (int i=0 ; i<2 ; i++) {
				char c = (high >= 0 && high <= 9) ? (char) (high + '0')
						: (char) (high - 10 + 'a');
				sb.append(c);
				high = b2 & 0xf;
			}
		}
		return sb.toString();
	}
	
}
