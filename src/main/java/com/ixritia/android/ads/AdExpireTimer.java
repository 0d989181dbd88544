/*
 * Counts down 27 seconds and ignores ticks, then sets the owner's adView displayMode to 1 and
 * clears its refreshTimer reference.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdExpireTimer extends CountDownTimer
{
	private AdHandler owner;
	
	AdExpireTimer(AdHandler owner)
	{
		super(27000, 1000);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {}
	
	@Override
	public final void onFinish()
	{
		owner.adView.displayMode = 1;
		owner.adView.refreshTimer = null;
	}
}
