/*
 * Shares the adapter logic for networks whose ad is a BaseAdView. createView asks the subclass for
 * a view built from the hosting AdstirView's media ID and spot. It then bridges that view's
 * listener onto AdapterBase: recived() when the view gets an ad, failed() on either a failure or
 * an error. destroy later clears the listener, so a removed view reports nothing more.
 */
package com.jalreza.adapters;

import android.app.Activity;
import android.view.View;

import com.jalreza.AdapterBase;
import com.jalreza.AdstirView;
import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;

import java.util.Map;

/**
 * BaseAdView を表示するネットワークの共通アダプタ
 */
abstract class BaseAdViewAdapter extends AdapterBase {

	/** AdstirViewのメディアID、スポット番号で広告ビューを作る */
	protected abstract BaseAdView createAdView(Activity activity, String media, int spot);

	@Override
	protected View createView(Activity activity, Map<String, String> option, int adstirWidth, int adstirHeight) {
		// Needs the owning AdstirView to be set already; the media ID and spot come from it, not
		// from the option map.
		AdstirView adstirView = getAdstirView();
		BaseAdView view = createAdView(activity, adstirView.getAdstirAppId(), adstirView.getSpotNo());
		view.setListener(new AdListener() {
			@Override
			public void onReceived(BaseAdView adView) {
				recived();
			}

			@Override
			public void onFailed(BaseAdView adView) {
				failed();
			}

			@Override
			public void onError(BaseAdView adView, AdErrorCode errorCode) {
				// The error code is dropped, so an error counts the same as a plain failure.
				failed();
			}
		});
		return view;
	}

	/** ビューは AdstirView から外された時に停止する */
	@Override
	protected void destroy(View view) {
		((BaseAdView) view).setListener(null);
	}
}
