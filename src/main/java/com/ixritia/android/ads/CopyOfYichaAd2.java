/*
 * An Activity that inflates its layout, looks up the AdView by resource id and gives it a fixed ad
 * id, which setAdId stores in adId.
 */
package com.ixritia.android.ads;

import android.app.Activity;
import android.os.Bundle;

import com.norroza.ARShooting.R;

public class CopyOfYichaAd2 extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gun_select);
		
		AdView yichaAdView = findViewById(R.raw.cart_sound_1);
		yichaAdView.setAdId("20000000001");
	}
}
