// Stand-in for the legacy AdMob SDK's CustomEventBannerListener (that SDK is not served): the
// host's callback for a banner plug-in; only the members the plug-in calls.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();
}
