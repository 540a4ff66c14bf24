/*
 * Counts ad impressions in memory and sends them as reports. accsess adds one view under a key
 * made of the app id, the ad spot and the start of the current UTC day, with a count per network
 * inside. postReport turns each key's counts into JSON and clears them under the same lock. It
 * then posts one form request per key without holding the lock.
 */
package com.jalreza.logic;

import android.annotation.SuppressLint;
import android.os.Build;

import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告表示数の集計とReport送信
 */
public class ViewCounter {
	private ViewCounter(){};
	
	// key : appid:adspotNo:日付(unixtime) → sdkid毎の表示数
	private static Map<String, Map<Integer, Integer>> counter = new HashMap<String, Map<Integer, Integer>>();

	/**
	 * 広告表示の数をインクリメント
	 *
	 * @param APP_ID
	 * @param AD_SPOT
	 * @param targetSdK
	 */
	@SuppressLint("UseSparseArrays")
	public static void accsess(String APP_ID, int AD_SPOT, int targetSdK) {
		// Locks on the shared map so that increments from different threads and postReport's
		// read-and-clear do not interleave.
		synchronized (counter) {
			// Truncates epoch milliseconds to whole days, then converts back to seconds:
			// 90,061,000 ms becomes 90,061 s, then day 1, then 86,400, the start of that UTC day.
			long d = new Date().getTime();
			d = d / 1000;
			d = d / 60 / 60 / 24;
			d = d * 60 * 60 * 24;

			String key = APP_ID + ":" + String.valueOf(AD_SPOT) + ":" + String.valueOf(d);

			Map<Integer, Integer> smap = counter.get(key);

			// A key that postReport set to null also lands here and starts a fresh count.
			if (smap == null) {
				smap = new HashMap<Integer, Integer>();
				counter.put(key, smap);
			}

			// The first view of a network under this key gives a count of 1.
			int SdkCount = (null == smap.get(targetSdK)) ? 0 : smap.get(targetSdK);
			SdkCount++;
			smap.put(targetSdK, SdkCount);
		}
	}

	/**
	 * Report APIの正常レスポンス
	 */
	private static final int HTTP_OK = 200; // MAGIC : 200

	/**
	 * Report送信<br>
	 * いったんviewcounter内で文字列に変換してから送信する
	 */
	public static void postReport() {

		Map<String, String> postdatas = new HashMap<String, String>();

		//__ここからカウンタ（同期）__//
		synchronized (counter) {
			for (Map.Entry<String, Map<Integer, Integer>> entry : counter.entrySet()) {
				// Keys cleared by an earlier report hold null and are skipped, so their counts are
				// not sent twice.
				if (entry.getKey() == null || entry.getValue() == null) continue;

				JSONObject bodyMap = new JSONObject();							//dataこれをつくる

				JSONArray dataArray = new JSONArray();


				for (Map.Entry<Integer, Integer> sc : entry.getValue().entrySet()) {
					try {
						if (sc.getKey() == null) continue;
						if (sc.getValue() == null) continue;

						JSONObject sdkdata = new JSONObject();
						// Both the id and the count go out as strings, e.g.
						// {"data":[{"sdk_id":"3","impression":"12"}]}.
						sdkdata.put("sdk_id", sc.getKey().toString());
						sdkdata.put("impression", sc.getValue().toString());

						dataArray.put(sdkdata);

					} catch (JSONException e) {
						Log.e("ViewCounter JSONException", e);
					} catch (Exception e) {
						Log.e("ViewCounter Exception", e);
					}
				}

				try {
					bodyMap.put("data", dataArray);
				} catch (JSONException e) {
					Log.e("ViewCounter JSON Save Data Exception", e);
				}

				postdatas.put(entry.getKey(), bodyMap.toString());

				// Replacing the value rather than removing the key leaves the structure of the map
				// being iterated unchanged, so the loop goes on; accsess recreates the inner map
				// on the next view.
				counter.put(entry.getKey(), null);
			}
		}	//__ここまでカウンタ__//


		String ua;

		try {

			// Built from the device model and API level, e.g. model "AB 1" and API 33 give
			// UA_DEFAULT_AB+1_33.
			ua = "UA_DEFAULT_" + URLEncoder.encode(Build.MODEL, "UTF-8") + "_" + Integer.toString(Build.VERSION.SDK_INT);

		} catch (Exception e) {
			ua = "Android_app";
		}


		// 各APP_ID毎に個別にPost

		for (Map.Entry<String, String> e : postdatas.entrySet()) {

			// Splits the key back into the app id, the ad spot and the day-start seconds.
			String[] sppltd = e.getKey().split(":");
			String apid = sppltd[0];
			String specNo = sppltd[1];
			String date = sppltd[2];
			String body = e.getValue();
			DefaultHttpClient httpClient = new DefaultHttpClient();

            //各種パラメータ取得
			HttpParams params = httpClient.getParams();

			// Each report uses its own client with 2-second connection and read timeouts.
			HttpConnectionParams.setConnectionTimeout(params, 2000); //接続タイムアウト
			HttpConnectionParams.setSoTimeout(params, 2000); //データ取得タイムアウト

			HttpPost post = new HttpPost(AdstirUtil.ADSTIR_REPORT());


			ArrayList<NameValuePair> postdata = new ArrayList<NameValuePair>();
			// Content-Type is sent as an ordinary form field, not as a header.
			postdata.add(new BasicNameValuePair("Content-Type", "application/json; charset=UTF-8"));
			postdata.add(new BasicNameValuePair("data",body));
			postdata.add(new BasicNameValuePair("date",date));
			postdata.add(new BasicNameValuePair("ver",AdstirUtil.ADSTIR_SDK_VERSION));
			postdata.add(new BasicNameValuePair("app_id",apid));
			postdata.add(new BasicNameValuePair("ua",ua));
			// Ad spot 0 is left out, as configGet also omits a zero spot.
			if(specNo != null && !specNo.equals("0")  && !specNo.equals("")) postdata.add(new BasicNameValuePair("ad_spot_no",specNo));



			try {

				Log.i("ViewCounter Report send");
				Log.d("ViewCounter " + postdata.toString());

				post.setEntity(new UrlEncodedFormEntity(postdata,"UTF-8"));

				HttpResponse response = httpClient.execute(post);
				int responseCode = response.getStatusLine().getStatusCode();
				// A failed post is only logged; its counts were already cleared above and are not
				// sent again.
				if (responseCode == HTTP_OK) {
					// 正常終了時なんもしない

					continue;

				} else {
					//異常終了時ログ出力
					Log.e("ViewCounter Report API Error. response code=" + responseCode);
				}

			} catch (Exception ex) {
				Log.e("ViewCounter Report API Exception", ex);
			} finally {
				// Runs after continue too, so each client is shut down.
				httpClient.getConnectionManager().shutdown();
			}

		}

	}

}
