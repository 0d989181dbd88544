/*
 * Counts down 180 seconds and ignores ticks, then sets the owner's adView visibilityState to 1 and
 * clears its expireTimer reference.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdRefreshTimer extends CountDownTimer
{
	private AdHandler owner;
	
	AdRefreshTimer(AdHandler owner)
	{
		super(180000, 1000);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {}
	
	@Override
	public final void onFinish()
	{
		owner.adView.visibilityState = 1;
		owner.adView.expireTimer = null;
	}
}
