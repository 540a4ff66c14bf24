/*
 * Callbacks through which a BaseAdView reports its load outcome.
 */
package com.jalreza.ad;

/**
 * 広告ビューの読み込み結果の通知先
 */
public interface AdListener {
	public void onReceived(BaseAdView adView);

	public void onFailed(BaseAdView adView);

	public void onError(BaseAdView adView, AdErrorCode errorCode);
}
