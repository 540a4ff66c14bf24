/*
 * Fetches interstitial settings on a background thread and reports success or failure to a
 * listener through a Handler created by load. showInterstitial and showDialog gate display on a
 * show limit, a percentage rate and a network check, then start AdstirInterstitialActivity. The ad
 * parameters are attached as intent extras only when the gate passes. A class-wide slot guarded by
 * the class lock hands this instance to the started activity. Only one handoff can be pending
 * until getStaticInterstitial clears it. The dialog text, colour and background fields are plain
 * properties.
 */
package com.jalreza.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.util.Random;

import org.json.JSONObject;

public class AdstirInterstitial {

	private final String media;

	private final int spot;

	private static final int TIMEOUT = 10;

	public AdstirInterstitial(final String media, final int spot) {
		this.media = media;
		this.spot = spot;
	}

	/**
	 * Settings filled by a successful load. They are reset to null or zero at the start of each
	 * load.
	 */
	private String mediaWv = null;

	private int spotWv = 0;

	private int widthWv = 0;

	private int heightWv = 0;

	private String mediaIcon = null;

	private int spotIcon = 0;

	/**
	 * showCount counts gate passes since the last load. A showLimit of 0 means no limit. showRate
	 * is a percentage: 100 always passes that check, and 0 never does.
	 */
	private int showCount = 0;

	private int showLimit = 0;

	private int showRate = 100;

	/**
	 * Fields are reset before the request so values from an earlier load do not survive a failed
	 * one. new Handler() binds to the calling thread's Looper, so load must be called on a thread
	 * that has one. If a key is missing, the getters throw after earlier fields were already set,
	 * and failure is reported.
	 */
	public void load() {

		mediaWv = null;
		spotWv = 0;
		widthWv = 0;
		heightWv = 0;
		mediaIcon = null;
		spotIcon = 0;
		showCount = 0;
		showLimit = 0;
		showRate = 100;

		final Handler handler = new Handler();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder urlBuilder = new StringBuilder();
					urlBuilder.append(AdstirUtil.ADSTIR_INTER());
					// media and spot are appended without encoding.
					urlBuilder.append("?app_id=").append(media);
					urlBuilder.append("&ad_spot_no=").append(spot);
					urlBuilder.append("&ver=").append(AdstirUtil.ADSTIR_SDK_VERSION);
					String result = AdstirUtil.getHttp(urlBuilder.toString(),
							TIMEOUT, null);

					// A null response is treated as failure, the same as an exception.
					if (result != null) {
						JSONObject object = new JSONObject(result);

						JSONObject webview = object.getJSONObject("webview");
						mediaWv = webview.getString("media");
						spotWv = webview.getInt("spot");
						widthWv = webview.getInt("width");
						heightWv = webview.getInt("height");

						JSONObject icon = object.getJSONObject("icon");
						mediaIcon = icon.getString("media");
						spotIcon = icon.getInt("spot");

						JSONObject show = object.getJSONObject("show");
						showLimit = show.getInt("limit");
						showRate = show.getInt("rate");

						// The listener is looked up when the posted task runs, so a listener set
						// after load still receives the result.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (getListener() != null) {
									getListener().onReceiveSetting();
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (getListener() != null) {
									getListener()
											.onFailedToReceiveSetting();
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getListener() != null) {
								getListener().onFailedToReceiveSetting();
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	public boolean showInterstitial(Activity activity) {

		// Returns the gate result even when showActivity starts nothing because another handoff is
		// still pending.
		boolean exec = execRandom(activity);

		if (exec) {
			showActivity(activity, true);
		}

		return exec;
	}

	/**
	 * Starts the activity whenever the handoff slot is free. When the gate fails, the intent
	 * carries no extras.
	 */
	public void showDialog(Activity activity) {

		boolean exec = execRandom(activity);

		showActivity(activity, exec);
	}

	/**
	 * random is 0 to 99. With showRate 30, values 0 to 29 pass, about 30%. With showLimit 3,
	 * counts 0, 1 and 2 pass and the fourth call fails. The network check runs last, and showCount
	 * grows only when all three checks pass.
	 */
	private boolean execRandom(Activity activity) {

		int random = new Random().nextInt(100);

		if (((showCount < showLimit) || (showLimit == 0))
				&& (random < showRate) && AdstirUtil.networkStateCheck(activity)) {
			showCount++;
			return true;
		} else {
			return false;
		}
	}

	private void showActivity(Activity activity, boolean isExec) {

		// A false result means an earlier handoff has not been collected, so nothing is started.
		if (setStaticInterstitial(this)) {

			Intent intent = new Intent();
			intent.setClass(activity, AdstirInterstitialActivity.class);

			if (isExec) {
				intent.putExtra("heightWv", heightWv);
				intent.putExtra("widthWv", widthWv);
				intent.putExtra("mediaWv", mediaWv);
				intent.putExtra("spotWv", spotWv);
				intent.putExtra("mediaIcon", mediaIcon);
				intent.putExtra("spotIcon", spotIcon);
			}

			activity.startActivity(intent);
			// The configured animation is the enter transition; 0 gives no exit animation.
			activity.overridePendingTransition(animation, 0);
		}
	}

	/**
	 * show and staticInterstitial change together, only inside the synchronized static methods.
	 */
	private static boolean show = false;

	private static synchronized boolean setStaticInterstitial(
			AdstirInterstitial inter) {
		Log.d("setStaticDialogListener");
		if (show) {
			return false;
		} else {
			show = true;
			staticInterstitial = inter;
			return true;
		}
	}

	private static AdstirInterstitial staticInterstitial = null;

	/**
	 * Returns the pending instance once and clears the slot. A second call returns null until the
	 * next showActivity.
	 */
	static synchronized AdstirInterstitial getStaticInterstitial() {
		Log.d("getStaticDialogListener");
		if (show) {

			AdstirInterstitial returnInterstitial = staticInterstitial;

			show = false;
			staticInterstitial = null;

			return returnInterstitial;
		} else {
			return null;
		}
	}

	private AdstirInterstitialListener listener;

	public AdstirInterstitialListener getListener() {
		return listener;
	}

	public void setListener(AdstirInterstitialListener listener) {
		this.listener = listener;
	}

	public static interface AdstirInterstitialListener {
		public void onReceiveSetting();

		public void onFailedToReceiveSetting();
	}

	private AdstirInterstitialDialogListener dialoglistener;

	public AdstirInterstitialDialogListener getDialoglistener() {
		return dialoglistener;
	}

	public void setDialoglistener(
			AdstirInterstitialDialogListener dialoglistener) {
		this.dialoglistener = dialoglistener;
	}

	public static interface AdstirInterstitialDialogListener {
		public void onPositiveButtonClick();

		public void onNegativeButtonClick();

		public void onCancel();
	}

	private int animation = android.R.anim.fade_in;

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	/**
	 * The dialog text and background fields default to null, and the positive button text defaults
	 * to "Close". This class reads them only through their getters.
	 */
	private String dialogText = null;

	public String getDialogText() {
		return dialogText;
	}

	/**
	 * ダイアログに表示するテキストを設定します。
	 */
	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	private int dialogTextColor = Color.WHITE;

	public int getDialogTextColor() {
		return dialogTextColor;
	}

	/**
	 * ダイアログに表示するテキストの色を設定します。
	 */
	public void setDialogTextColor(int dialogTextColor) {
		this.dialogTextColor = dialogTextColor;
	}

	private Drawable dialogBackground = null;

	public Drawable getDialogBackground() {
		return dialogBackground;
	}

	/**
	 * ダイアログの背景を設定します。
	 */
	public void setDialogBackground(Drawable dialogBackground) {
		this.dialogBackground = dialogBackground;
	}

	private String negativeButtonText = null;

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	/**
	 * ネガティブボタンに表示するテキストを設定します。
	 */
	public void setNegativeButtonText(String negativeButtonText) {
		this.negativeButtonText = negativeButtonText;
	}

	private int negativeButtonTextColor = Color.WHITE;

	public int getNegativeButtonTextColor() {
		return negativeButtonTextColor;
	}

	/**
	 * ネガティブボタンの文字色を設定します。
	 */
	public void setNegativeButtonTextColor(int negativeButtonTextColor) {
		this.negativeButtonTextColor = negativeButtonTextColor;
	}

	private Drawable negativeButtonBackground = null;

	public Drawable getNegativeButtonBackground() {
		return negativeButtonBackground;
	}

	/**
	 * ネガティブボタンの背景を設定します。
	 */
	public void setNegativeButtonBackground(Drawable negativeButtonBackground) {
		this.negativeButtonBackground = negativeButtonBackground;
	}

	private String positiveButtonText = "Close";

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	/**
	 * ポジティブボタンに表示するテキストを設定します。
	 */
	public void setPositiveButtonText(String positiveButtonText) {
		this.positiveButtonText = positiveButtonText;
	}

	private int positiveButtonTextColor = Color.WHITE;

	public int getPositiveButtonTextColor() {
		return positiveButtonTextColor;
	}

	/**
	 * ポジティブボタンの文字色を設定します。
	 */
	public void setPositiveButtonTextColor(int positiveButtonTextColor) {
		this.positiveButtonTextColor = positiveButtonTextColor;
	}

	private Drawable positiveButtonBackground = null;

	public Drawable getPositiveButtonBackground() {
		return positiveButtonBackground;
	}

	/**
	 * ポジティブボタンの背景を設定します。
	 */
	public void setPositiveButtonBackground(Drawable positiveButtonBackground) {
		this.positiveButtonBackground = positiveButtonBackground;
	}
}
