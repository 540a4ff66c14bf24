/*
 * Supplies an AdstirWebView for the hosting AdstirView's media ID and spot, created with
 * BaseAdView.NO_INTERVAL instead of a reload interval.
 */
package com.jalreza.adapters;

import android.app.Activity;

import com.jalreza.ad.BaseAdView;
import com.jalreza.webview.AdstirWebView;

/**
 * ネットワーク 99 (WebView) のアダプタ
 */
public class WebViewAdapter extends BaseAdViewAdapter {
	@Override
	protected BaseAdView createAdView(Activity activity, String media, int spot) {
		return new AdstirWebView(activity, media, spot, BaseAdView.NO_INTERVAL);
	}
}
