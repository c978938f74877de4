/*
 * Writes debug-level logs only when BuildConfig.DEBUG is true, so release builds print nothing;
 * String.valueOf turns a null message into "null".
 */
package com.bradador.utils;

import android.util.Log;

import com.bradador.BuildConfig;

/**
 * 调试日志，只在DEBUG版本输出
 */
public class Debug {

	private static final String TAG = "bradador";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
