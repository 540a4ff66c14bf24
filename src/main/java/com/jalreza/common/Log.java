/*
 * Routes every SDK log line through android.util.Log under one fixed tag.
 */
package com.jalreza.common;

/**
 * SDK内ログ出力 (android.util.Log のラッパー)
 */
public final class Log {
	private static final String TAG = "jalreza";

	private Log() {
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable e) {
		android.util.Log.e(TAG, msg, e);
	}

	/**
	 * The throwable's string form becomes the message; String.valueOf turns a null throwable into
	 * "null" rather than throwing.
	 */
	public static void e(Throwable e) {
		android.util.Log.e(TAG, String.valueOf(e), e);
	}
}
