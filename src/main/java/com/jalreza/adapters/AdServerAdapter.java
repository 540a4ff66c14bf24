/*
 * Supplies an AdServerView, built from the hosting AdstirView's media ID and spot, as the view
 * BaseAdViewAdapter wraps.
 */
package com.jalreza.adapters;

import android.app.Activity;

import com.jalreza.ad.BaseAdView;
import com.jalreza.adserver.AdServerView;

/**
 * ネットワーク 7 (AdServer) のアダプタ
 */
public class AdServerAdapter extends BaseAdViewAdapter {
	@Override
	protected BaseAdView createAdView(Activity activity, String media, int spot) {
		return new AdServerView(activity, media, spot);
	}
}
