/*
 * Serves a banner for a mediation custom event. It builds an RtbView from a "media,spot" server
 * parameter and passes the view's first result to the mediation listener. A malformed parameter
 * reports failure at once, without creating a view.
 */
package com.jalreza.rtb;

import android.app.Activity;

import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Log;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class RTBMediationAdapter implements CustomEventBanner
{
	@Override
	public void requestBannerAd(CustomEventBannerListener listener, 
		Activity activity, String label, String serverParameter, AdSize adSize,
		MediationAdRequest request, Object customEventExtra)
	{
		// split drops trailing empty strings, so "abc,3," still gives two parts, while "abc" gives
		// one and fails here.
		String[] params = serverParameter.split(",");
		if (params.length != 2)
		{
			Log.e(label + " invalid AdMob Mediation Parameter.");
			listener.onFailedToReceiveAd();
			return;
		}
		String media = params[0];
		String spotString = params[1];
		int spot;	
		try {
			spot = Integer.parseInt(spotString);
		}
		catch(Exception e)
		{
			Log.e(label + " invalid AdMob Mediation Parameter.");
			listener.onFailedToReceiveAd();
			return;
		}
		Log.i(label + " start.");
		final RtbView ad = new RtbView(activity, media, spot);
		ad.setInterval(0);
		ad.setListener(new AdListener()
		{
			// Set by whichever callback runs first, so the mediation listener hears at most one
			// success or failure, however many events the view raises afterwards.
			private boolean ret = false;					
			@Override
			public void onReceived(BaseAdView adbase)
			{
				// This logs before checking ret, unlike the failure paths, so repeated receipts
				// are still logged but not forwarded.
				Log.i(label + " received.");
				if(ret) return;
				listener.onReceivedAd(ad);
				ret = true;
			}							
			@Override
			public void onFailed(BaseAdView adbase)
			{
				if(ret) return;
				Log.i(label + " failed.");
				ad.stop();
				listener.onFailedToReceiveAd();
				ret = true;
			}							
			@Override
			public void onError(BaseAdView adbase, AdErrorCode code)
			{
				if(ret) return;
				Log.i(label + " failed.");
				ad.stop();
				listener.onFailedToReceiveAd();
				ret = true;
			}
		});
		ad.start();
	}

	@Override
	public void destroy()
	{
	}
}
