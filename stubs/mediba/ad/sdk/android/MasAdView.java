/*
 * Stand-in for the mediba ad view, an outside ad SDK that can't be had here. It takes the
 * settings that Main gives and requests and shows no ad.
 */
package mediba.ad.sdk.android;

import android.content.Context;
import android.view.View;

public class MasAdView extends View {
	public MasAdView(Context context) {
		super(context);
	}

	public void testMode(boolean test) {
	}

	public void setRefreshAnimation(int animation) {
	}

	public void setRequestInterval(int seconds) {
	}
}
