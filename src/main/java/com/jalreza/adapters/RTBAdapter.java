/*
 * Supplies an RtbView, built from the hosting AdstirView's media ID and spot, as the view
 * BaseAdViewAdapter wraps.
 */
package com.jalreza.adapters;

import android.app.Activity;

import com.jalreza.ad.BaseAdView;
import com.jalreza.rtb.RtbView;

/**
 * ネットワーク 27 (RTB) のアダプタ
 */
public class RTBAdapter extends BaseAdViewAdapter {
	@Override
	protected BaseAdView createAdView(Activity activity, String media, int spot) {
		return new RtbView(activity, media, spot);
	}
}
