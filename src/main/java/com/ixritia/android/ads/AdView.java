/*
 * Hosts one ad on screen. When its window becomes visible, it resets its state and runs
 * RefreshTimerTask every second on a java.util.Timer. showAd then reads adInfo and builds a text
 * banner for type 0 or an image banner for type 1, and dispatchDraw hands the canvas to whichever
 * was built. The timer classes reach the package-visible mode, state and timer fields through the
 * AdHandler. A tap hides the view, fetches the click target off the UI thread and opens it, and
 * leaving the window cancels every timer.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends View
{
	String adId = "";
	/**
	 * Set to 1 on becoming visible and by the banner, expire and retry timers; AdStateTimer tests
	 * it for 3.
	 */
	int displayMode;
	/**
	 * 1 while shown and 4 once the window is invisible or gone; AdStateTimer sets 2 when
	 * displayMode is 3.
	 */
	int visibilityState;
	/**
	 * The timer classes null these references in onFinish, and cancelTimers cancels only those
	 * still set.
	 */
	CountDownTimer adTimer;
	CountDownTimer retryTimer;
	CountDownTimer refreshTimer;
	CountDownTimer stateTimer;
	CountDownTimer expireTimer;
	AdFetchTask adInfo;
	
	private String clickUrl;
	private Timer timer;
	private TimerTask timerTask;
	private AlphaAnimation fadeAnimation;
	private AdTextBannerView textBanner;
	private AdBackgroundView backgroundView;
	private int adType;
	private int clickState;
	/**
	 * The timer classes reach this view through the handler's adView field.
	 */
	Handler handler = new AdHandler(this);
	
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Issues a GET with the device headers and returns the AdUrl field of the JSON body from a 200
	 * reply. Every failure, from network errors and other status codes to bad JSON or a missing
	 * key, gives an empty string.
	 */
	private static String fetchAdUrl(String url)
	{
	    DefaultHttpClient client = new DefaultHttpClient();
	    HttpParams httpParams = client.getParams();
	    // Five second limits on both connect and read; a tap runs this on a background thread.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
	    HttpConnectionParams.setSoTimeout(httpParams, 5000);
	    
        HttpGet request = new HttpGet(url);
        request.addHeader("yichaadv-uid", DeviceInfo.getUserId());
        request.addHeader("yichaadv-sys", DeviceInfo.getSystem());
        request.addHeader("yichaadv-appid", DeviceInfo.getAppId());
        request.addHeader("yichaadv-model", DeviceInfo.getModel());
        request.addHeader("yichaadv-osver", DeviceInfo.getOsVersion());
        request.addHeader("yichaadv-sdkver", DeviceInfo.getSdkVersion());
        
        HttpResponse response;
        
        try
        {
            response = client.execute(request);
		}
        catch (ClientProtocolException e)
        {
        	e.printStackTrace();
        	client.getConnectionManager().shutdown();
        	return "";
		}
        catch (IOException e1)
        {
        	e1.printStackTrace();
        	client.getConnectionManager().shutdown();
        	return "";
		}
        
        String str = null;
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        {
            HttpEntity entity = response.getEntity();
            try
            {
                str = EntityUtils.toString(entity);
            }
            catch (ParseException parseException)
            {
                client.getConnectionManager().shutdown();
                return "";
            }
            catch (IOException ioException)
            {
                client.getConnectionManager().shutdown();
                return "";
            }
            finally
            {
                try
                {
                    // Consuming the entity releases the connection even after a failed read; any
                    // error it raises is ignored.
                    entity.consumeContent();
                }
                catch (IOException e)
                {
                }
            }
        }
        // The client is shut down on every path before the body is parsed.
        client.getConnectionManager().shutdown();
        
        if (str == null)
        {
        	return "";
        }
        
        String adUrl = "";
        try
        {
        	JSONObject json = new JSONObject(str);
        	adUrl = json.getString("AdUrl");
        } catch (JSONException e)
        {
        	e.printStackTrace();
        	return "";
        }
        
		return adUrl;
	}
	
	/**
	 * The java.util.Timer is cancelled together with its task, since both are created together on
	 * becoming visible; the view is also hidden.
	 */
	private void cancelTimers()
	{
		if (timerTask != null)
		{
			timerTask.cancel();
			timer.cancel();
		}
		if (adTimer != null)
		{
			adTimer.cancel();
		}
		if (retryTimer != null)
		{
			retryTimer.cancel();
		}
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
		}
		if (stateTimer != null)
		{
			stateTimer.cancel();
		}
		if (expireTimer != null)
		{
			expireTimer.cancel();
		}
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * adInfo must be set before this runs, and an empty result only redraws. Integer.valueOf
	 * throws NumberFormatException for a non-numeric type.
	 */
	protected final void showAd()
	{
		if (!adInfo.getResult().equals(""))
		{
			setVisibility(View.VISIBLE);
			
			adType = Integer.valueOf(adInfo.getType());
			clickUrl = adInfo.getLinkUrl();
			
			switch (adType)
			{
			case 0:
				if (adInfo.getText() != "")
				{
					textBanner = new AdTextBannerView(getContext(), adInfo.getColor(), adInfo.getIconBitmap(), adInfo.getText(), adInfo.getTextColor(), adInfo.getFallbackImage());
				}
				break;
			case 1:
				backgroundView = new AdBackgroundView(getContext(), adInfo.getColor(), adInfo.getImageBitmap());
				break;
			}
			
			// New banners fade in from transparent over 300 ms.
			fadeAnimation = new AlphaAnimation(0, 1);
			fadeAnimation.setDuration(300);
			startAnimation(fadeAnimation);
		}
		
		invalidate();
	}
	
	public final void setAdId(String adId)
	{
		this.adId = adId;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Draws with the banner that showAd built for the current adType, at the DeviceInfo ad
		// size; other types draw nothing.
		switch (adType)
		{
		case 0:
			if (adInfo.getText() != "")
			{
				textBanner.drawContent(canvas, DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
			}
			break;
		case 1:
			backgroundView.drawBackground(canvas, DeviceInfo.getAdWidth(), DeviceInfo.getAdHeight());
			break;
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Cancelling here keeps the countdowns and the one-second Timer from running after the
		// view leaves its window.
		cancelTimers();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = 0;
		int h = 0;
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		
		// Width is the shorter screen side, or 320 if the display reports none, and height is 3/20
		// of it: 480 gives 72 and 320 gives 48. The parent's measure specs are not consulted.
		if (w > h)
		{
			w = h;
		}
		if (w <= 0)
		{
			w = 320;
		}
		
		h = w * 3 / 20;
		new DeviceInfo(getContext(), w, h);
		setMeasuredDimension(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The click state steps 0 to 1, then 2 on a fetched URL or -1 on failure, and ends back at 0
		// once the fetch has been answered.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// outgoing effect
			fadeAnimation = new AlphaAnimation(1, 0);
			fadeAnimation.setDuration(100);
			startAnimation(fadeAnimation);
			setVisibility(View.INVISIBLE);
			
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no network, which counts as not
			// connected and skips the fetch.
			boolean connected = false;
			if(ni != null)
				connected = ni.isConnected();
			
			// click
			if (connected)
			{
				if (clickState == 0)
				{
					clickState = 1;
				}
				
				if (clickState == 1)
				{
					// The click URL is fetched off the UI thread; its answer is handled back on it.
					new AsyncTask<String, Void, String>()
					{
						@Override
						protected String doInBackground(String... urls)
						{
							// An empty string from fetchAdUrl drives clickState to -1; any other
							// value is opened with an ACTION_VIEW intent.
							return fetchAdUrl(urls[0]);
						}
						
						@Override
						protected void onPostExecute(String adUrl)
						{
							if (adUrl.equals(""))
							{
								clickState = -1;
							} else
							{
								clickState = 2;
							}
							
							if (clickState == 2)
							{
								Uri uri = Uri.parse(adUrl);
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								getContext().startActivity(i);
								clickState = 0;
							}
							
							if (clickState == -1)
							{
								clickState = 0;
							}
						}
					}.execute(clickUrl);
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			setVisibility(View.INVISIBLE);
		}
		// Consuming every event makes sure the later ACTION_UP is delivered to this view.
		return true;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		switch (visibility)
		{
			case View.VISIBLE:
				visibilityState = 1;
				// cancelTimers also hides the view, which stays hidden until showAd makes it
				// visible again.
				cancelTimers();
				
				displayMode = 1;
				visibilityState = 1;
				clickState = 0;
				
				timerTask = null;
				adTimer = null;
				retryTimer = null;
				refreshTimer = null;
				stateTimer = null;
				expireTimer = null;
				
				timerTask = new RefreshTimerTask(this);
				timer = new Timer();
				// The task runs at once and then every 1000 ms until cancelTimers stops it.
				timer.schedule(timerTask, 0, 1000);
				break;
			case View.INVISIBLE:
				// 4 marks the window as hidden; INVISIBLE and GONE are handled the same way.
				visibilityState = 4;
				cancelTimers();
				break;
			case View.GONE:
				visibilityState = 4;
				cancelTimers();
				break;
		}
	}
}
