/*
 * An ad view whose request URL is built from a media id, a spot number and the host app's package
 * name. It is configured either from layout attributes or from constructor arguments. Both paths
 * end in init(Context, String, int), which sets the fields that getUrl reads.
 */
package com.jalreza.rtb;

import android.content.Context;
import android.util.AttributeSet;

import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.util.Random;

public class RtbView extends BaseAdView
{
	public RtbView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	public RtbView(Context context, String media, int spot)
	{
		super(context);
		setInterval(0);
		init(context, media, spot);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		String media = null;
		int spot = 0;    	
		setInterval(0);

		// With no attributes, media stays null and spot stays 0, so the view is still set up, with
		// spot "0".
		if (attrs != null)
		{
			media = attrs.getAttributeValue(null, "media");
			String spotString = attrs.getAttributeValue(null, "spot");
			// A missing media or spot value, or a non-numeric spot, logs and returns before the
			// fields are set, leaving media, spot and origin null.
			if (media == null || media.length() == 0 ||
				spotString == null || spotString.length() == 0)
			{
				Log.e("RtbView media param err");
				return;
			}
			try {
				spot = Integer.parseInt(spotString);
			}
			catch(Exception e)
			{
				Log.e("RtbView spot param err");
				return;
			}

			String centerString = attrs.getAttributeValue(null, "center");
			if (centerString != null)
			{
				try {
					// Boolean.parseBoolean does not throw: any value other than a case-insensitive
					// "true" gives false.
					setCenter(Boolean.parseBoolean(centerString));
				}
				catch(Exception e)
				{
					Log.e("RtbView center param err");
				}
			}

			String intervalString = attrs.getAttributeValue(null, "interval");
			if (intervalString != null)
			{
				try {
					setInterval(Long.parseLong(intervalString));
				}
				catch(Exception e)
				{
					Log.e("RtbView interval param err");
				}
			}
		}
		init(context, media, spot);
	}
	
	private void init(Context context, String media, int spot)
	{
		Log.i("RtbView init");
		this.media = media;
		this.spot = Integer.toString(spot);
		this.origin = context.getPackageName();
	}
	
	/**
	 * Redeclared here so the method belongs to this package, which lets RTBMediationAdapter call
	 * it; start below does the same.
	 */
	@Override
	protected void stop()
	{
		super.stop();
	}
	
	@Override
	protected void start()
	{
		super.start();
	}
	
	private String media;
	private String spot;
	private String origin;
	@Override
	protected String getUrl(String gid)
	{
		// With a non-null gid the URL gains id=google and the encoded gid. h is a new random
		// number from 0 to Integer.MAX_VALUE - 2 on each call, so two requests with the same
		// settings still get different URLs.
		StringBuilder sb = new StringBuilder();
		sb.append("http://rtb.sdkhost.example/rtb/");
	    sb.append("?app_id=").append(AdstirUtil.encodeURIComponent(media));
		sb.append("&ad_space_no=").append(spot);
		sb.append("&platform=").append("app");
	    sb.append("&origin=").append(AdstirUtil.encodeURIComponent(origin));
	    if(gid != null)
	    {
			sb.append("&id=").append("google");
		    sb.append("&uid=").append(AdstirUtil.encodeURIComponent(gid));
	    }
	    sb.append("&h=").append(new Random().nextInt(Integer.MAX_VALUE - 1));
		return sb.toString();
	}
}
