/*
 * Counts down 30 seconds and ignores ticks, then sets the owner's adView displayMode to 1 and
 * clears its retryTimer reference.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdRetryTimer extends CountDownTimer
{
	private AdHandler owner;
	
	AdRetryTimer(AdHandler owner)
	{
		super(30000, 1000);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {}
	
	@Override
	public final void onFinish()
	{
		owner.adView.displayMode = 1;
		owner.adView.retryTimer = null;
	}
}
