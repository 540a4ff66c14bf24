/*
 * A view that shows an ad from a media id and a spot number, read either from layout XML
 * attributes or from constructor arguments. It overrides base-class hooks to build the request URL
 * and to wrap the response text in an HTML page. That page loads a script and passes the text to
 * its createAd call. The base class decides when these hooks run.
 */
package com.jalreza.adserver;

import android.content.Context;
import android.util.AttributeSet;

import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdServerView extends BaseAdView {

	/**
	 * App id used in the request URL; it stays null when attribute parsing rejects the
	 * configuration.
	 */
	private String media = null;

	/**
	 * Spot number kept as decimal text so getUrl can append it directly, e.g. 5 becomes "5".
	 */
	private String spot = null;

	public AdServerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AdServerView(Context context, String media, int spot) {
		super(context);
		init(context, media, spot);
	}

	/**
	 * The media and spot attributes are required and must be non-empty, and spot must parse as an
	 * int; otherwise the method logs and returns before the second init, leaving both fields null.
	 * The center and interval attributes are optional, and bad values are logged and ignored. With
	 * null attrs, control still reaches init(context, null, 0), so spot becomes "0".
	 */
	private void init(Context context, AttributeSet attrs) {

		String media = null;
		int spot = 0;

		if (attrs != null) {
			media = attrs.getAttributeValue(null, "media");
			String spotStr = attrs.getAttributeValue(null, "spot");
			if (media == null || media.length() == 0 || spotStr == null
					|| spotStr.length() == 0) {
				Log.e("AdServerView media param err");
				return;
			}
			try {
				spot = Integer.parseInt(spotStr);
			} catch (Exception e) {
				Log.e("AdServerView spot param err");
				return;
			}

			String center = attrs.getAttributeValue(null, "center");
			if (center != null) {
				try {
					setCenter(Boolean.parseBoolean(center));
				} catch (Exception e) {
					Log.e("AdServerView center param err");
				}
			}

			String interval = attrs.getAttributeValue(null, "interval");
			if (interval != null) {
				try {
					setInterval(Long.parseLong(interval));
				} catch (Exception e) {
					Log.e("AdServerView interval param err");
				}
			}
		}

		init(context, media, spot);
	}

	private void init(Context context, String media, int spot) {
		Log.i("AdServerView init");
		this.media = media;
		this.spot = Integer.toString(spot);
	}

	@Override
	protected void stop() {
		super.stop();
	}

	@Override
	protected void start() {
		super.start();
	}

	@Override
	protected String getUrl(String gid) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://dist.ad-stir.com/ad");
		builder.append("?enc=utf8");
		builder.append("&app_id=" + AdstirUtil.encodeURIComponent(media));
		builder.append("&ad_spot_no=" + spot);
		builder.append("&ip=" + "127.0.0.1");
		builder.append("&ua=" + "Android");
		builder.append("&uid=" + "uid");
		builder.append("&t=" + new Random().nextInt(Integer.MAX_VALUE - 1));
		return builder.toString();
	}

	@Override
	protected String makeHTML(String text) {
		StringBuilder builder = new StringBuilder();
		builder.append("<!DOCTYPE html>\n");
		builder.append("<html>\n");
		builder.append("<head>\n");
		builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n");
		builder.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=0\" />\n");
		builder.append("<title></title>\n");
		builder.append("<style>\n");
		builder.append("html{margin:0;padding:0;}\n");
		builder.append("body{margin:0;padding:0;}\n");
		builder.append("</style>\n");
		builder.append("</head>\n");
		builder.append("<body>\n");

		builder.append("<div>\n");
		builder.append("<script src=\"https://js.ad-stir.com/js/adstir_adserver.js\"></script>\n");
		builder.append("<script>\n");
		builder.append("AdstirAdserver.createAd(");
		builder.append(toScriptValue(text));
		builder.append(");\n");
		builder.append("</script>");
		builder.append("\n</div>\n");

		builder.append("</body>\n");
		builder.append("</html>");
		return builder.toString();
	}

	/**
	 * Reads only the first JSON value of text and re-emits it as script source. Objects and arrays
	 * are re-serialized, strings are re-quoted, and numbers and booleans are printed. Any other
	 * value, or a parse failure, yields the literal null. Example: "[1,2]" gives "[1,2]", while ""
	 * throws JSONException and gives "null".
	 */
	private static String toScriptValue(String text) {
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
			if (value instanceof String) {
				return JSONObject.quote((String) value);
			}
			if (value instanceof Number || value instanceof Boolean) {
				return String.valueOf(value);
			}
		} catch (JSONException e) {
			Log.e(e);
		} catch (RuntimeException e) {
			Log.e(e);
		}
		return "null";
	}
}
