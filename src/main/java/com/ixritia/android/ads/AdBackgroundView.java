/*
 * Paints an image ad: a vertical gradient from bgColor averaged with white at the top into plain
 * bgColor, with the ad image scaled to the ad size and centred on it. AdView builds one for each
 * image ad and calls drawBackground from its own dispatchDraw.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

public final class AdBackgroundView extends LinearLayout
{
	private Bitmap image;
	private GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF888888, 0xFF000000, 0xFF000000, 0xFF000000 });
	
	public AdBackgroundView(Context context, String bgColor, Bitmap adImage)
	{
		super(context);
		// bgColor must be in #RRGGBB form, because blendColors reads fixed character positions;
		// for example #204060 gives a top colour of #8f9faf.
		String color2 = AdImageUtils.blendColors(bgColor, "#FFFFFF");
		int ColorA = Color.parseColor(color2);
		int ColorB = Color.parseColor(bgColor);
		gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { ColorA, ColorB, ColorB, ColorB });
		if (adImage != null)
		{
			image = AdImageUtils.scaleBitmap(adImage, adImage.getWidth(), adImage.getHeight(), DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
		}
	}
	
	protected final void drawBackground(Canvas canvas, int w, int h)
	{
		Paint paint = new Paint();
		Rect rect = new Rect();
	
		rect.set(0, 0, w, h);
		gradient.setBounds(rect);
		gradient.draw(canvas);
		
		if (image != null)
		{
			// The centring offsets go negative when the image is larger than w by h, which crops
			// both sides equally.
			canvas.drawBitmap(image, (w - image.getWidth()) / 2, (h - image.getHeight()) / 2, paint);
		}
		super.dispatchDraw(canvas);
	}
}
