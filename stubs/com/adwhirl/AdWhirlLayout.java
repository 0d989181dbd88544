/*
 * Stand-in for the AdWhirl mediation layout, an outside ad SDK that can't be had here. It only
 * holds the ad views that Main adds and the callback target in f; it fetches and mediates nothing.
 */
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public i f;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
