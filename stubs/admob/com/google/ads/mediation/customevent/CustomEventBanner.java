// Stand-in for the legacy AdMob SDK's CustomEventBanner (that SDK is not served): the banner
// plug-in interface that the host calls; only the members the plug-in implements.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra);

	void destroy();
}
