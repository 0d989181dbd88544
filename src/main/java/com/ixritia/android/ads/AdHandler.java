/*
 * Runs a state machine that moves one step each time a message arrives, whatever the message
 * holds. displayMode tracks the fetch: 0, then 1, then 2, when an AdFetchTask starts; the task
 * then sets 3, 101 or 102. visibilityState moves from 1 to 2 once displayMode is 3, and at 2 it
 * shows the ad. Each timer is created only while its field is null, and the timers keep posting
 * messages.
 */
package com.ixritia.android.ads;

import android.os.Handler;
import android.os.Message;

final class AdHandler extends Handler{	
	final AdView adView;
	AdHandler(AdView currentAdView){
		adView = currentAdView;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	switch(adView.displayMode){
    		case 0:
    			adView.displayMode = 1;
    			break;
    		case 1:
    			// Each fetch needs a new task because an AsyncTask executes only once; mode 2
    			// stops later messages from starting a second fetch.
    			adView.adInfo = new AdFetchTask(adView);
    			adView.displayMode = 2;
    			adView.adInfo.execute("");			
    			break;
    		case 2:
    			break;
    		case 3:
    			break;
    		// 101: the ad request failed, 102: the ad data was invalid
    		case 101:
    			if (adView.adTimer == null) {
    				adView.adTimer = new AdBannerTimer(this).start();
    			}
                break;
    		case 102:
    			if (adView.retryTimer == null) {
    				adView.retryTimer = new AdRetryTimer(this).start();
    			}
                break;
    	}
    	
		switch(adView.visibilityState){
		case 0:	
			adView.visibilityState = 1;
			break;
		case 1:
			if (adView.displayMode == 3) {
				adView.visibilityState = 2;
		    }
			break;
		case 2:
			adView.showAd();				
			adView.visibilityState = 3;
			// The refresh timer starts only after a successful fetch.
			if (adView.refreshTimer == null && adView.displayMode == 3) {
    			adView.refreshTimer = new AdExpireTimer(this).start();
    		}
    		break;
		case 3:
			if (adView.stateTimer == null) {
                adView.stateTimer = new AdStateTimer(this).start();
            }
			break;
		case 101:
			if (adView.expireTimer == null) {
                adView.expireTimer = new AdRefreshTimer(this).start();
            }
			break;
		}
        
        super.handleMessage(msg);
    }
}
