/*
 * Counts down 30 seconds and ignores ticks. It then sets visibilityState to 2 when displayMode is
 * 3, otherwise to 1, and clears the stateTimer reference.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdStateTimer extends CountDownTimer
{
	private AdHandler owner;
	
	AdStateTimer(AdHandler owner)
	{
		super(30000, 1000);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {}
	
	/**
	 * 画面の状態をリフレッシュする。
	 */
	@Override
	public final void onFinish()
	{
		if (owner.adView.displayMode == 3)
		{
			owner.adView.visibilityState = 2;
		} else
		{
			owner.adView.visibilityState = 1;
		}
		owner.adView.stateTimer = null;
	}
}
