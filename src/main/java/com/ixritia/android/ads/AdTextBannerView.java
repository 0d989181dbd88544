/*
 * Paints a text ad: the same white-blended gradient as the image banner, an optional square icon
 * at the left, ad text cut into one or two lines by display width, and an optional second image
 * scaled to the full ad size and centred. The constructor does all the layout work, and
 * drawContent only places the prepared pieces.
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

public final class AdTextBannerView extends LinearLayout
{
	private String line1;
	private String line2;
	private Bitmap leftIcon;
	private Bitmap rightIcon;
	/**
	 * 1 means one line; 2 and 3 both mean two lines and are drawn the same way, with 3 marking
	 * that text past 72 width units was dropped.
	 */
	private int lineMode;
	private GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF888888, 0xFF000000, 0xFF000000, 0xFF000000 });
	private Paint textPaint = new Paint();
	
	public AdTextBannerView(Context context, String bgColor, Bitmap image, String adText, String adTextColor, Bitmap textImage)
	{
		super(context);
		textPaint.setColor(Color.WHITE);
		lineMode = 1;
		
		String color2 = AdImageUtils.blendColors(bgColor, "#FFFFFF");
		int ColorA = Color.parseColor(color2);
		int ColorB = Color.parseColor(bgColor);
		
		gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { ColorA, ColorB, ColorB, ColorB });
		
		if (image != null)
		{
			// Set an icon
			int tempIconSize = 38;
			// The icon is 38 pixels wide at a 320-pixel ad width and scales linearly, so a
			// 480-pixel width gives 57.
			int iconSize = DeviceInfo.getAdWidth() * tempIconSize / 320;
			leftIcon = AdImageUtils.scaleBitmap(image, image.getWidth(), image.getHeight(), iconSize, iconSize);
		}
		
		// Concatenation turns a null adText into the text "null", so the width checks below never
		// see null.
		adText = "" + adText;
		line1 = "";
		line2 = "";
		if (AdImageUtils.getDisplayWidth(adText) > 36)
		{
			// Plain ASCII text of width 50 gives a 36-char first line and a 14-char second line in
			// mode 2; text of width 80 also cuts the second line at 36 units.
			line1 = AdImageUtils.truncateByWidth(adText, 0, 36);
			if (AdImageUtils.getDisplayWidth(adText) > 72)
			{
				// line1.length() is a char count, so the second line starts exactly where the
				// first one stopped.
				line2 = AdImageUtils.truncateByWidth(adText, line1.length(), 36);
				lineMode = 3;
			} else
			{
				line2 = AdImageUtils.truncateByWidth(adText, line1.length(), AdImageUtils.getDisplayWidth(adText));
				lineMode = 2;
			}
		} else
		{
			line1 = adText;
			lineMode = 1;
		}
		
		textPaint.setColor(Color.parseColor(adTextColor));
		
		if (textImage != null)
		{
			rightIcon = AdImageUtils.scaleBitmap(textImage, textImage.getWidth(), textImage.getHeight(), DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
		}
	}
	
	protected final void drawContent(Canvas canvas, int w, int h)
	{
		int tempTextSize = 13;
		int tempIconSize = 38;
		int textSize = DeviceInfo.getAdWidth() * tempTextSize / 320;
		int iconSize = DeviceInfo.getAdWidth() * tempIconSize / 320;
		Paint paint = new Paint();
		Rect rect = new Rect();
	
		rect.set(0, 0, w, h);
		gradient.setBounds(rect);
		gradient.draw(canvas);
		
		if (leftIcon != null)
		{
			canvas.drawBitmap(leftIcon, (h - iconSize) / 2, (h - iconSize) / 2, paint);
		}
		if (rightIcon != null)
		{
			canvas.drawBitmap(rightIcon, (w - rightIcon.getWidth()) / 2, (h - rightIcon.getHeight()) / 2, paint);
		}
		
		// 文字を書き込む。
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		
		switch (lineMode)
		{
		case 1:
			// The x position (iconSize + h) / 2 + 3 equals the icon's left margin (h - iconSize) /
			// 2, plus the icon's width, plus 3 pixels, so text starts just right of the icon. One
			// line sits at 7/12 of the height; two lines sit at 11/24 and 19/24.
			canvas.drawText(line1, (iconSize + h) / 2 + 3, h * 7 / 12, textPaint);
			break;
		case 2:
			canvas.drawText(line1, (iconSize + h) / 2 + 3, h * 11 / 24, textPaint);
			canvas.drawText(line2, (iconSize + h) / 2 + 3, h * 19 / 24, textPaint);
			break;
		default:
			canvas.drawText(line1, (iconSize + h) / 2 + 3, h * 11 / 24, textPaint);
			canvas.drawText(line2, (iconSize + h) / 2 + 3, h * 19 / 24, textPaint);
			break;
		}
		
		super.dispatchDraw(canvas);
	}
}
