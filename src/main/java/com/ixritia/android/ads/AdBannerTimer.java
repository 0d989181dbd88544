/*
 * Counts down 180 seconds and ignores ticks, then sets the owner's adView displayMode to 1 and
 * clears its adTimer reference.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdBannerTimer extends CountDownTimer
{
	private AdHandler owner;
	
	AdBannerTimer(AdHandler owner)
	{
		super(180000, 1000);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {}
	
	@Override
	public final void onFinish()
	{
		owner.adView.displayMode = 1;
		owner.adView.adTimer = null;
	}
}
