/*
 * Downloads the ad configuration for an app and ad spot, merges it into a map of SdkData keyed by
 * network id, and picks which network to show. configGet must run first: until it succeeds the map
 * is null, and every other method returns 0 or null or does nothing. chooseSdk then draws among
 * available networks by weight, or failing that by lowest priority. stockOver and stockOK flip a
 * network's status to drop it from the draw or return it. httpGet fetches the config with retries
 * and decodes gzip bodies.
 */
package com.jalreza.logic;

import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * configをDLしたりSDKを選択する。
 */
public class SdkDataSetting {
    /**
     * Null until configGet parses a config with a non-empty data array; set back to null when
     * parsing fails.
     */
    private Map<Integer, SdkData> SdkDatas;
    private int width;
    private int height;

    /**
     * @return 最初の画像の幅
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * @return 最初の画像の高さ
     */
    public int getHeight() {
        return this.height;
    }


    /**
     * config取得
     *
     * @param activity このクラス呼び出し元のアクティビティ
     */
    public void configGet(Activity activity, String AppID, int AdSpot) {

        // With no network connection the call returns at once, leaving the map and size from any
        // earlier call untouched.
        if (!AdstirUtil.networkStateCheck(activity)) {
            Log.d("SdkDataSetting Netowok is Not connect");
            return;
        }

        StringBuilder requrlsb = new StringBuilder();

        // The query carries app_id, ad_spot_no only when AdSpot is non-zero, the SDK version and
        // the default locale, e.g. ...?app_id=X&ad_spot_no=2&ver=V&locale=ja_JP.
        requrlsb.append(AdstirUtil.ADSTIR_SDKCONFIG());
        requrlsb.append("?app_id=").append(AppID);
        if (AdSpot != 0) {
            requrlsb.append("&ad_spot_no=").append(AdSpot);
        }
        requrlsb.append("&ver=").append(AdstirUtil.ADSTIR_SDK_VERSION);
        requrlsb.append("&locale=").append(Locale.getDefault().toString());

        String httpres = httpGet(requrlsb.toString());

        if (null == httpres) {
            // DL失敗は諦める
            return;
        }

        try {
            // DLしたJSONを解析
            JSONObject json = new JSONObject(httpres);

            // Size defaults to 320x50 when either key is missing.
            if (json.has("width") && json.has("height")) {
                this.width = json.getInt("width");
                this.height = json.getInt("height");
            } else {
                this.width = 320;
                this.height = 50;
            }

            // configの中のdataを取得
            JSONArray jsarray = json.getJSONArray("data");
            final int len = jsarray.length();
            // An empty data array keeps the previous map, so earlier settings stay in force.
            if (len != 0) {
                // config内のdataの数だけループ
                this.SdkDatas = AdstirUtil.createSdkDatas();        //先に空を作っておく

                for (int i = 0; i < len; i++) {
                    JSONObject sdkobj = jsarray.getJSONObject(i);
                    // 個々のjsonからidを取り出す
                    int id;

                    // A non-numeric id skips just this entry; a missing id key throws
                    // JSONException and aborts the whole parse.
                    try {
                        id = Integer.parseInt(sdkobj.getString("id"));
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    // sdkDatasに取り出したidと同じidを持つ値を見つける
                    SdkData sd = this.SdkDatas.get(id);

                    // 見つかったら
                    if (sd != null) {
                        // Each param value is stored in its string form, so numbers and booleans
                        // arrive as text in the option map. A missing param object aborts the
                        // parse.
                        JSONObject param = sdkobj.getJSONObject("param");

                        Map<String, String> opt = new HashMap<String, String>();

                        Iterator<?> k = param.keys();
                        while (k.hasNext()) {
                            String keyName = (String) k.next();
                            String val = param.getString(keyName);
                            opt.put(keyName, val);
                        }

                        sd.setOption(opt);

                        // The network becomes available if either weight or priority parses. For
                        // example, weight "abc" and priority "5" give weight 0, priority 5 and
                        // status true. Each missing or bad field falls back to its default.
                        boolean status = false;

                        try {
                            sd.setWeight(Integer.parseInt(sdkobj.getString("weight")));
                            status = true;
                        } catch (Exception e) {
                            sd.setWeight(0);        //通常使用しない。
                        }
                        try {
                            sd.setPriority(Integer.parseInt(sdkobj.getString("priority")));
                            status = true;
                        } catch (Exception e) {
                            sd.setPriority(Integer.MAX_VALUE);
                        }

                        sd.setStatus(status);
                    }
                }
            }
        } catch (JSONException jsone) {
            // Any JSON error drops the whole map, including entries already updated, so all later
            // queries see no networks.
            jsone.printStackTrace();
            this.SdkDatas = null;
            return;
        }
    }

    /**
     * 利用可能SDK数カウント
     */
    public int activeNetwork() {
        // Counts networks whose stock status is true, without checking whether their SDK classes
        // loaded.
        if (this.SdkDatas == null) return 0;

        int count = 0;

        for (SdkData sd : this.SdkDatas.values()) {
            if (sd.getStatus()) {
                count++;
            }
        }

        return count;
    }

    /**
     * ストックオーバー処置
     */
    public void stockOver(int id) {
        // Unknown ids and an unloaded config are ignored.
        if (this.SdkDatas == null) return;

        SdkData sd = this.SdkDatas.get(id);

        if (sd == null) {
            return;
        }

        Log.d("SdkDataSetting StockOver " + sd.networkName);
        sd.setStatus(false);
    }

    /**
     * ストックOK処置(リロード)
     */
    public void stockOK(int id) {
        if (this.SdkDatas == null) return;

        SdkData sd = this.SdkDatas.get(id);

        if (sd == null) {
            return;
        }
        // Makes the network eligible again, even if configGet left it unavailable because both
        // weight and priority were invalid.
        sd.setStatus(true);
    }

    /**
     * 広告選択実行
     */
    public int chooseSdk() {
        int retID = 0;
        String retName = "";
        if (this.SdkDatas == null) return 0;

        int weightMAX = 0;

        List<SdkData> weights = new ArrayList<SdkData>();
        List<SdkData> prioritys = new ArrayList<SdkData>();

        // Only networks whose SDK classes loaded and whose status is true take part. A positive
        // weight puts a network in the weighted pool; otherwise a priority from 1 to 100 puts it
        // in the priority pool.
        for (SdkData sd : this.SdkDatas.values()) {
            if (sd == null) continue;

            if (!sd.check()) {
                continue;
            }

            Log.d("SdkDataSetting StockOverCheck " + sd.networkName + " = " + sd.getStatus());

            if (!sd.getStatus()) {
                continue;
            }

            if (sd.getWeight() > 0) {
                weightMAX += sd.getWeight();
                weights.add(sd);
            } else if (sd.getPriority() > 0 && sd.getPriority() <= 100) {
                prioritys.add(sd);
            }
        }

        // Any weighted candidate wins over all priority ones, so priority only decides when no
        // network has a positive weight.
        if (weights.size() > 0)
        // weight優先判定
        {
            Log.d("SdkDataSetting select with weight.");
            Random rand = new Random();

            // randint is uniform in 0..weightMAX-1, and each weight is subtracted in turn. With
            // weights 3 and 1, draws 0 to 2 pick the first and a draw of 3 picks the second, so
            // each network's chance is its weight over the total.
            int randint = rand.nextInt(weightMAX);

            for (SdkData sd : weights) {
                randint -= sd.getWeight();
                // The id is recorded before the test. Because the weights sum to weightMAX,
                // randint goes below zero by the last network at the latest.
                retID = sd.networkID;
                retName = sd.networkName;
                if (randint < 0) {
                    break;
                }
            }
        } else if (prioritys.size() > 0)
        // priority判定（weightは無効,priorityが小さいほど優先）
        {
            Log.d("SdkDataSetting select with priority.");
            int minpriority = Integer.MAX_VALUE;
            for (SdkData sd : prioritys) {
                // The strict comparison keeps the first network met among equal priorities, so
                // with priorities 5, 3, 3 the first 3 is returned.
                if (minpriority > sd.getPriority()) {
                    minpriority = sd.getPriority();
                    retID = sd.networkID;
                    retName = sd.networkName;
                }
            }
        } else {
            Log.d("SdkDataSetting select target sdk is none.");
            // どっちもないってことは選ぶ余地なし
            retID = 0;
        }

        Log.d("SdkDataSetting selected sdk " + retName);

        return retID;
    }

    /**
     * @param targeID 選択されたid
     * @return 最初のadオプション
     */
    public Map<String, String> getOption(int targeID) {
        if (this.SdkDatas == null) return null;

        SdkData sd = this.SdkDatas.get(targeID);

        if (null == sd) {
            return null;
        }

        return sd.getOption();
    }

    /**
     * Returns null both before configGet succeeds and for an id that is not in the map.
     */
    public SdkData get(int targeID) {
        if (this.SdkDatas == null) return null;
        return this.SdkDatas.get(targeID);
    }

    private static final int HTTP_OK = 200;                    //MAGIC RESPONSE = 200
    private static final int RETRY = 3;                        //MAGIC ConfigFile取得リトライ回数
    /**
     * In milliseconds; used for both the connection timeout and the socket read timeout of each
     * attempt.
     */
    private static final int TIMEOUT = 5000;

    /**
     * 引数のリクエストを投げて帰ってきたレスポンスを返す<br>
     *
     * @param reqUrl リクエストURL
     * @return <br>
     *         失敗 : null<br>
     *         正常 : リクエストURLに対するレスポンス
     */
    private static String httpGet(final String reqUrl) {
        // Stays null unless an attempt gets status 200 and its body is read, so the caller sees
        // null after all attempts fail.
        String ret = null;
        DefaultHttpClient httpClient = null;
        try {
            // DefaultHttpClient作成
            httpClient = new DefaultHttpClient();
            // timeout設定
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            // リトライ実施
            for (int retrycount = 0; retrycount < RETRY; retrycount++) {
                HttpEntity entity = null;
                try {
                    Log.i("SdkDataSetting " + reqUrl);
                    // 実際のリクエスト実施
                    HttpGet get = new HttpGet(reqUrl);

                    // gzip setting
                    get.setHeader("Accept-Encoding", "gzip");
                    HttpResponse response = httpClient.execute(get);
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == HTTP_OK) {
                        Log.i("SdkDataSetting requestOK");
                        entity = new GzipDecompressingEntity(response.getEntity());
                        ret = EntityUtils.toString(entity);
                        break;
                    } else {
                        Log.e("SdkDataSetting HttpResponse " + responseCode);
                    }
                } catch (IOException e) {
                    Log.e("SdkDataSetting Failed HttpRequest. ", e);
                } catch (Exception e) {
                    Log.e("SdkDataSetting Exception ", e);
                } finally {
                    try {
                        if (entity != null) {
                            // Drains the response body so the connection can be reused by the next
                            // attempt.
                            entity.consumeContent();
                        }
                    } catch (IOException e) {
                        Log.e("SdkDataSetting IOException ", e);
                    } catch (Exception e) {
                        Log.e("SdkDataSetting Exception ", e);
                    }
                }
                Log.e("SdkDataSetting retry " + (retrycount + 1));
            }
        } catch (Exception e) {
            Log.e("SdkDataSetting Exception ", e);
        } finally {
            try {
                if (null != httpClient) {
                    // Shutting down the connection manager closes the client's connections,
                    // whether the fetch succeeded or failed.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                Log.e("SdkDataSetting Exception ", e);
            }
        }
        return ret;
    }

    /**
     * GZIP encoded data check
     *
     * @param entity
     * @return true if GZIP encoded
     */
    public static boolean isGzip(final HttpEntity entity) {
        // Checks each element of the Content-Encoding header, ignoring case; a missing header
        // means not gzip.
        final Header contentEncodingHeader = entity.getContentEncoding();
        if (contentEncodingHeader != null) {
            HeaderElement[] codecs = contentEncodingHeader.getElements();

            for (int i = 0; i < codecs.length; i++) {
                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * GZIP Decompressor
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {

        /**
         * Wraps a response entity so that reading it yields decompressed bytes when the server
         * gzip-encoded it.
         */
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        /**
         * get raw stream
         *
         * <p>
         * gzip圧縮時は展開するストリームを返す
         */
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            InputStream wrappedin = this.wrappedEntity.getContent();
            if (isGzip(this.wrappedEntity)) {
                return new GZIPInputStream(wrappedin);
            } else {
                return wrappedin;
            }

        }

        @Override
        public long getContentLength() {
            if (isGzip(this.wrappedEntity)) {
                // The decompressed size is not known in advance, and -1 is the HttpEntity value
                // for an unknown length.
                return -1;    //圧縮時は不明
            } else {
                return this.wrappedEntity.getContentLength();
            }
        }
    }
}
