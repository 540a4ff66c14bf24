/*
 * Reads the advertising ID through reflection on a background thread and hands the result, or
 * null, to the listener on the caller's looper. Reflection keeps the Play services client optional
 * at build time.
 */
package com.jalreza.common;

import android.content.Context;
import android.os.Handler;

/**
 * Google Play開発者サービスの広告IDを取得する。
 * アプリが持つGoogle Play開発者サービスを実行時に探すため、無い時はnullを返す。
 */
public final class GooglePlayId {
	private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	private GooglePlayId() {
	}

	public static interface GooglePlayIdListenner {
		public void returnGooglePlayId(String gid);
	}

	/**
	 * 別スレッドで広告IDを取得し、呼び出し元のスレッドで listener に返す。
	 */
	public static void getGooglePlayId(final Context context, final GooglePlayIdListenner listener) {
		// Created on the calling thread so the result is posted back to that thread's looper; a
		// caller without a looper cannot use this method.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gid = null;
				try {
					Object info = Class.forName(CLIENT_CLASS).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
					gid = (String) info.getClass().getMethod("getId").invoke(info);
				} catch (Throwable e) {
					Log.d("GooglePlayId not available " + e);
				}
				final String id = gid;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.returnGooglePlayId(id);
					}
				});
			}
		}).start();
	}
}
