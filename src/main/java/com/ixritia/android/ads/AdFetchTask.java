/*
 * Fetches one ad description in the background and keeps its parts for the getters. doInBackground
 * sends a GET request that carries the AdView's ad id and device headers, parses the JSON reply,
 * and downloads the icon or image bitmap. It reports the outcome only by writing
 * adView.displayMode and adView.visibilityState, which AdHandler reads: 101 when the request
 * fails, 102 when the data is invalid or the image is missing, and 3 on success. onPreExecute
 * resets the fields to defaults before the background work runs, and onPostExecute stores the
 * returned JSON text, or "", in result.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
final class AdFetchTask extends AsyncTask{	
	/**
	 * The AdView whose adId picks the ad and whose state fields this task sets for AdHandler.
	 */
	private AdView adView;
	
	private Bitmap iconBitmap;
	private Bitmap imageBitmap;
	/**
	 * Downloaded at most once and then cached by getFallbackImage.
	 */
	private Bitmap fallbackImage;
	/**
	 * Holds the raw JSON text after onPostExecute, and "" after any failure.
	 */
	private String result;
	/**
	 * Chooses the layout: "0" reads icon and text keys, "1" reads an image URL.
	 */
	private String type;
	private String text;
	private String textColor;
	private String linkUrl;
	private String iconUrl;
	private String imageUrl;
	private String color;
	private String backgroundColor;
	
	AdFetchTask(AdView currentAdView){
		adView = currentAdView;
	}
	
	/**
	 * Downloads lazily and caches the bitmap; a null download is not cached, so the next call
	 * tries again.
	 */
	public Bitmap getFallbackImage(){
		if (fallbackImage == null) {
			fallbackImage = AdImageUtils.downloadBitmap("http://images.example/ads/images/t000_0.png");
		}
		return fallbackImage;
	}
	
	public String getResult() {
		return result;
	}
	
	public String getType(){
		return type;
	}
	
	public Bitmap getIconBitmap(){
		return iconBitmap;
	}
	
	/**
	 * Returns the JSON text on success and "" on every failure path, so onPostExecute always gets
	 * a string that is either empty or JSON.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		String adData="";
		
		// Performing http to get ads data
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
	    // The connect and read timeouts are both 5000 ms, so a stalled server lands in the
	    // IOException branch below.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpUriRequest httpRequest = new HttpGet("http://ads.example/sp_ad/sp/ad2.jsp?sid=" + adView.adId);

		// Adding request headers
		httpRequest.addHeader("yichaadv-uid", DeviceInfo.getUserId());
		httpRequest.addHeader("yichaadv-sys", DeviceInfo.getSystem());
		httpRequest.addHeader("yichaadv-appid", DeviceInfo.getAppId());
		httpRequest.addHeader("yichaadv-model", DeviceInfo.getModel());
		httpRequest.addHeader("yichaadv-osver", DeviceInfo.getOsVersion());
    	httpRequest.addHeader("yichaadv-sdkver", DeviceInfo.getSdkVersion());
    	
    	// Perform a request for ads text data
    	HttpResponse httpResponse = null;
    	
        // A request that cannot be sent marks both states as 101, so AdHandler starts its wait
        // timers and later tries again.
        try {
            httpResponse = httpClient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "";
            type = "0";
            iconUrl = "";
            text = "";
            textColor = "#FFFFFF";
            imageUrl = "";
            linkUrl = "";
            backgroundColor = "#FFFFFF";
            color = "#000000";
            adView.displayMode = 101;
            adView.visibilityState = 101;
            httpClient.getConnectionManager().shutdown();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
            type = "0";
            iconUrl = "";
            text = "";
            textColor = "#FFFFFF";
            imageUrl = "";
            linkUrl = "";
            backgroundColor = "#FFFFFF";
            color = "#000000";
            adView.displayMode = 101;
            adView.visibilityState = 101;
            httpClient.getConnectionManager().shutdown();
            return result;
        }
	    
	    // A null response or a non-200 status skips the read and leaves adData as ""; new
	    // JSONObject("") then throws, and the task ends in the 102 path.
	    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity httpEntity = httpResponse.getEntity();
			try {
				adData = EntityUtils.toString(httpEntity);
			}catch(ParseException e) {
	    		result = "";
	    		type = "0";
	    		iconUrl = "";
	            text = "";
	            textColor = "#FFFFFF";
	            imageUrl = "";
	            linkUrl = "";
	            backgroundColor = "#FFFFFF";
	            color = "#000000";
                adView.displayMode = 101;
                adView.visibilityState = 101;
                httpClient.getConnectionManager().shutdown();
                return "";
			} catch(IOException e){
				result = "";
	    		type = "0";
	    		iconUrl = "";
	            text = "";
	            textColor = "#FFFFFF";
	            imageUrl = "";
	            linkUrl = "";
	            backgroundColor = "#FFFFFF";
	            color = "#000000";
	            adView.displayMode = 101;
	            adView.visibilityState = 101;
				httpClient.getConnectionManager().shutdown();
				return "";
			} finally {
				// The finally block consumes the entity even after the early returns above, which
				// frees the connection before shutdown.
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					result = "";
		    		type = "0";
		    		iconUrl = "";
		            text = "";
		            textColor = "#FFFFFF";
		            imageUrl = "";
		            linkUrl = "";
		            backgroundColor = "#FFFFFF";
		            color = "#000000";
		            adView.displayMode = 101;
		            adView.visibilityState = 101;
				}
			}
		}
	    
        // The client is no longer needed; the bitmap downloads below go through AdImageUtils.
        httpClient.getConnectionManager().shutdown();
        
        // Null content comes back as "" and leaves displayMode at the value AdHandler gave it.
        if (adData == null ) {
        	adData = "";        	
        }else {
        	JSONObject jObject;
			try {
				jObject = new JSONObject(adData);
				type = jObject.getString("Type");
				// A type other than 0 or 1 matches neither case and goes straight to the shared
				// Color and Url keys.
				switch(Integer.valueOf(type)){
				case 0:
					iconUrl = jObject.getString("Icon");
					iconBitmap = AdImageUtils.downloadBitmap(iconUrl);
		            text = jObject.getString("Text0");
		            // The server sends the colour without '#', so "FF0000" becomes "#FF0000".
		            textColor = "#" + jObject.getString("TextColor");
		            // Preloads the fallback image while still on the background thread, so a later
		            // getFallbackImage call returns the cached bitmap.
		            getFallbackImage();
					break;
							
				case 1:
					imageUrl = jObject.getString("ImgUrl");
					imageBitmap = AdImageUtils.downloadBitmap(imageUrl);
		            // An image ad without an image marks 102, so AdHandler starts its retry timer
		            // instead of showing an empty ad.
		            if (imageBitmap == null) {
		            	result = "";
		        		type = "1";
		        		iconUrl = "";
		                text = "";
		                textColor = "#FFFFFF";
		                imageUrl = "";
		                linkUrl = "";
		                backgroundColor = "#FFFFFF";
		                color = "#000000";
		                adView.displayMode = 102;
						return result;
		            }
		            break;
				}
				
				// Both ad types need these keys; if one is missing, a JSONException sends the task
				// to the 102 path.
				color = "#" + jObject.getString("Color");							
				linkUrl = jObject.getString("Url");
				// Mode 3 is the only value that lets AdHandler move visibilityState from 1 to 2
				// and then show the ad.
				adView.displayMode = 3;
			} catch (JSONException e) {
				result = "";
	    		type = "0";
	    		iconUrl = "";
	            text = "";
	            textColor = "#FFFFFF";
	            imageUrl = "";
	            linkUrl = "";
	            backgroundColor = "#FFFFFF";
	            color = "#000000";
	            adView.displayMode = 102;
				e.printStackTrace();	
				adData = "";
			}
        	
        }
        
        return adData;
	}
	
	public Bitmap getImageBitmap(){
		return imageBitmap;
	}
	
	public String getText(){
		return text;
	}
	
	public String getLinkUrl(){
		return linkUrl;
	}
	
	public String getColor(){
		return color;
	}
	
	public String getTextColor(){
		return textColor;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		this.result=(String) result;
	}
		
	@Override
	protected final void onPreExecute() {
		// Uses the same defaults the failure paths restore, so the getters never return values
		// left over from a previous run.
		result = "";
		type = "0";
		iconUrl = "";
		text = "";
		textColor = "#FFFFFF";
		imageUrl = "";
		linkUrl = "";
		backgroundColor = "#FFFFFF";
		color = "#000000";
	}
}
