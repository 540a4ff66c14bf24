/*
 * Shared SDK helpers: a table of ad networks keyed by network ID, endpoint URLs that switch on a
 * static test flag, a connectivity check, a local IPv4 lookup, URI component encoding, a cached
 * WebView user agent and a blocking HTTP GET. getHttp runs HttpRunnable on its own thread and
 * waits at most the timeout for the body. The test flag and the cached user agent are static state
 * shared by every caller.
 */
package com.jalreza.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalreza.common.Log;
import com.jalreza.logic.SdkData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class AdstirUtil
{
	public static final String  ADSTIR_SDK_VERSION          = "1.9.0";
	//-----ネットワーク定義-----
	public static final int     NETWORK_WEBVIEW             = 99;
	public static final int     NETWORK_ADMOB               = 2;
	public static final int     NETWORK_ADLANTIS            = 5;
	public static final int     NETWORK_ADSTIR              = 7;	
	public static final int     NETWORK_NEND                = 9;
	public static final int     NETWORK_I_MOBILE            = 10;
	public static final int     NETWORK_AMOAD               = 12;
	public static final int     NETWORK_MEDIBA_AD           = 26;
	public static final int     NETWORK_RTB                 = 27;
	public static final int     NETWORK_INMOBI              = 15;
	public static final int     NETWORK_FORMULA             = 29;
	public static final int     NETWORK_ADVISION            = 28;
	public static final int     NETWORK_ADPAPRI2            = 42;

	
	@SuppressLint("UseSparseArrays") 
	public static final Map<Integer, SdkData> createSdkDatas() 
	{
		// Each call builds a new map. The helper put(SdkData) keys each entry by its networkID, so
		// a repeated ID would replace the earlier entry. The fourth argument is a class name for
		// the custom entries and null for the in-house ones.
		return new HashMap<Integer, SdkData>() 
			{
				private static final long serialVersionUID = 1L;
				{
				    put(new SdkData("AdStir WebView", NETWORK_WEBVIEW, "com.jalreza.adapters.WebViewAdapter", null, null));
				    put(new SdkData("AdStir RTB", NETWORK_RTB, "com.jalreza.adapters.RTBAdapter", null, null));
					put(new SdkData("AdStir AdServer", NETWORK_ADSTIR, "com.jalreza.adapters.AdServerAdapter", null, null));
				    put(new SdkData("AdStir AdPapri2", NETWORK_ADPAPRI2, "com.jalreza.adapters.AdPapri2Adapter", null, null));
				    put(new SdkData("Custom Google AdMob", NETWORK_ADMOB, "com.jalreza.adapters.AdMobAdapter", "com.google.android.gms.ads.AdView", null));
					put(new SdkData("Custom AdLantis", NETWORK_ADLANTIS, "com.jalreza.adapters.AdLantisAdapter", "jp.adlantis.android.AdlantisView", null));
					put(new SdkData("Custom nend", NETWORK_NEND, "com.jalreza.adapters.NendAdapter", "net.nend.android.NendAdView", null));
				    put(new SdkData("Custom AMoAd", NETWORK_AMOAD, "com.jalreza.adapters.AMoAdAdapter", "com.amoad.AMoAdView", null));
					put(new SdkData("Custom i-mobile", NETWORK_I_MOBILE, "com.jalreza.adapters.I_MobileAdapter", "jp.co.imobile.android.AdView", null));
				    put(new SdkData("Custom mediba", NETWORK_MEDIBA_AD, "com.jalreza.adapters.MedibaAdAdapter", "mediba.ad.sdk.android.openx.MasAdView", null));
				    put(new SdkData("Custom InMobi", NETWORK_INMOBI, "com.jalreza.adapters.InMobiAdapter", "com.inmobi.monetization.IMBanner", null));
				    put(new SdkData("Custom AdVision", NETWORK_ADVISION, "com.jalreza.adapters.AdVisionAdapter", "com.yicha.android.ads.AdVision", null));
				    put(new SdkData("Custom Formula", NETWORK_FORMULA, "com.jalreza.adapters.FormulaAdapter", "jp.formulas.FormulaView", null));
				}

				private void put(SdkData adata)
				{
					put(adata.networkID, adata);
				}
			};
    }	
    //-----接続先定義-----
	private static boolean  TEST                            = false;
	/**
	 * TEST is read on every call to ADSTIR_SDKCONFIG, ADSTIR_REPORT and ADSTIR_INTER, so switching
	 * modes affects later lookups without a reset. For example, with TEST true, ADSTIR_REPORT()
	 * returns ADSTIR_TEST_DOMAIN + "report/".
	 */
	public static final void setTestMode(boolean enable) {TEST = enable;}
	public static final String ADSTIR_TEST_DOMAIN = "http://test.sdkhost.example/sdk/";
	public static final String ADSTIR_SDKCONFIG() {return (TEST? ADSTIR_TEST_DOMAIN + "sc/" : ADSTIR_DOMAIN + "sc/");}
	public static final String ADSTIR_DOMAIN = "http://api.sdkhost.example/";
	public static final String ADSTIR_REPORT() {return (TEST? ADSTIR_TEST_DOMAIN + "report/" : ADSTIR_DOMAIN + "report/");}
	public static final String ADSTIR_INTER() {return (TEST? ADSTIR_TEST_DOMAIN + "inter/" : ADSTIR_DOMAIN + "inter/");}
	public static final int     ENABLE                      = 1;
	public static final int     DISABLE                     = 0;
	/**
	 * Counts are in seconds: 3600 for an hour here, and 1800 for UPDATE_WEIGHTS_SECOND below.
	 */
	public static final int     ONE_HOUR_SECOND             = 60 * 60;
	public static final int     UPDATE_WEIGHTS_SECOND       = 30 * 60;

	
	//-----ネットワーク状態判定-----
	public static final boolean networkStateCheck(Context context) 
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; otherwise the result is whether
		// that network is connected.
		if(info == null) return false;
		if(info.isConnected()) return true;
		return false;
	}
	
	
    //-----IPアドレス取得-----
    public static final String getIPv4()
	{
		try {
		    for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = (NetworkInterface) en.nextElement();
		        for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress =  (InetAddress) enumIpAddr.nextElement();
					// A four-byte address marks IPv4. The first one that is not loopback,
					// wildcard, multicast or link-local wins, in enumeration order. Finding no
					// match, or any exception, falls back to the loopback address.
					if(inetAddress.getAddress().length == 4 &&
							!inetAddress.isLoopbackAddress() &&
							!inetAddress.isAnyLocalAddress() &&
							!inetAddress.isMulticastAddress() &&
							!inetAddress.isLinkLocalAddress())
					{
						return inetAddress.getHostAddress();
					}
		        }
		    }
			return "127.0.0.1";
		} catch (Exception ex) {
			return "127.0.0.1";
		}
	}
	

	//-----URLエンコード-----
	public static String encodeURIComponent(String str)
	{
		String result = null;
		
		try {
			// URLEncoder uses HTML form encoding, so these replacements bring it in line with
			// encodeURIComponent: spaces become %20 and ( ) ' ! ~ stay literal. For example, "a
			// b(c)" encodes to "a+b%28c%29" and ends as "a%20b(c)". A literal + in the input is
			// already %2B, so the + rule only affects encoded spaces.
			result = URLEncoder.encode(str,"UTF-8")
				.replaceAll("\\%28", "(")
				.replaceAll("\\%29", ")")
				.replaceAll("\\+", "%20")
				.replaceAll("\\%27", "'")
				.replaceAll("\\%21", "!")
				.replaceAll("\\%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this fallback to the raw string is not expected to
			// run.
			result = str;
		}

		return result;
	}

	
	//-----UAを取得-----
	private static String uaString = null;
	public static String getUA(Context context)
	{
		// The first call creates a WebView to read its user agent; later calls reuse the static
		// value.
		if (uaString == null)
		{
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			uaString = webSettings.getUserAgentString();
		}
		return uaString;
	}


	//-----HTTPアクセス-----
	public static String getHttp(String url, int timeoutSecond, String userAgent)
	{
		try {
			HttpRunnable httpRun = new HttpRunnable(url, timeoutSecond, userAgent);
			Thread thread = new Thread(httpRun);
			thread.start();
			// join waits at most timeoutSecond * 1000 ms, for example 5000 ms for 5. If the
			// request is still running, response is still null and null is returned while the
			// worker keeps going. A failed request also yields null.
			thread.join(timeoutSecond * 1000);
			return httpRun.getResponse();
		} catch (InterruptedException e) {
			return null;
		}
	}

	
	/**
	 * Performs the GET on whichever thread runs it and leaves the body in response, which stays
	 * null on any failure.
	 */
	private static class HttpRunnable implements Runnable
	{
		private final String url;
		private final String ua;
		private final int timeoutSecond;
		private String response;

		public HttpRunnable(String url, int timeoutSecond, String ua)
		{
			this.url = url;
			this.timeoutSecond = timeoutSecond;
			this.ua = ua;
		}

		@Override
		public void run()
		{
			String ret = null;
			BufferedReader reader = null;
			try {
				URL urlValue = new URL(url);
				URLConnection conn = urlValue.openConnection();
	
				// The User-Agent header is set only for HTTP connections, and only when a value
				// was supplied.
				if (conn instanceof HttpURLConnection) {
					HttpURLConnection httpconn = (HttpURLConnection) conn;
					if (ua != null)
					{
						httpconn.setRequestProperty("User-Agent", ua);
					}
				}
	
				// The same limit applies separately to connecting and to reading, so one request
				// can run longer than getHttp waits for it.
				conn.setConnectTimeout(timeoutSecond * 1000);
				conn.setReadTimeout(timeoutSecond * 1000);
	
				reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
				StringBuffer buf = new StringBuffer();
				String str;
				// readLine strips line endings and each line gets "\n" back, so a body "a" returns
				// "a\n" and an empty body returns "".
				while ((str = reader.readLine()) != null) {
					buf.append(str).append("\n");
				}
				ret = buf.toString();
	
			} catch (Exception e) {
				Log.e(e);
			} finally {
				// Runs whether reading succeeded or threw, so the stream is released either way; a
				// close error is only logged.
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					Log.e(e);
				}
			}
			this.response = ret;
		}
		public String getResponse()
		{
			return response;
		}
	}
	
	
	//-----ユーティリティクラスのため、コンストラクタをプライベートに-----
	private AdstirUtil()
    {
    }
}
