/*
 * A BaseAdView whose ad request goes to the /webview/ endpoint for a media ID and spot number. The
 * spot is kept as text and the media ID is URI-encoded into the URL. The advertising ID is added
 * as uid, together with id=google, only when one is passed.
 */
package com.jalreza.webview;

import android.content.Context;

import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

public class AdstirWebView extends BaseAdView {
	private String media;
	private String spot;

	public AdstirWebView(Context context, String media, int spot, long interval) {
		super(context);
		Log.i("AdstirWebView init");
		this.media = media;
		this.spot = Integer.toString(spot);
		// setInterval applies BaseAdView's rule: 0 stays 0, other values below 30 become 30.
		setInterval(interval);
	}

	@Override
	protected String getUrl(String gid) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://adp.adnetwork.example/webview/");
		sb.append("?app_id=").append(AdstirUtil.encodeURIComponent(media));
		sb.append("&ad_spot_no=").append(spot);
		if (gid != null) {
			sb.append("&id=google");
			sb.append("&uid=").append(AdstirUtil.encodeURIComponent(gid));
		}
		return sb.toString();
	}
}
