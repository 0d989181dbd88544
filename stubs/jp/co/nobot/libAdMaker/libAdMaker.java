/*
 * Stand-in for the AdMaker ad view, an outside ad SDK that can't be had here. It loads and shows
 * no ad: starting shows the empty view, stopping hides it and destroying sets it gone.
 */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.view.View;

public class libAdMaker extends View {
	/** Site id. */
	public String a_3;
	/** Zone id. */
	public String b;

	public libAdMaker(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
	}

	/** Takes the ad page's URL; the stand-in loads nothing. */
	public void a(String url) {
	}

	/** Start. */
	public void d() {
		setVisibility(View.VISIBLE);
	}

	/** Destroy. */
	public void e() {
		setVisibility(View.GONE);
	}

	/** Stop. */
	public void f() {
		setVisibility(View.INVISIBLE);
	}
}
