/*
 * On each run, posts a message to the AdView's handler, which moves AdHandler's state machine on
 * by one step.
 */
package com.ixritia.android.ads;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask
{
	
	private AdView adView;
	
	RefreshTimerTask(AdView currentAdView){
		adView = currentAdView;
	}
    @Override
    public final void run()
    {
        Message msg = new Message();
        msg.what = 0;

        adView.handler.sendMessage(msg);
    }
}
