package com.bradador.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置文件读写（一个文件）
 */
public class SharedPreferencesUtils {

	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * value为null时即清除
	 */
	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getSp(context).getString(key, null);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 默认true
	 */
	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, true);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getSp(context).getInt(key, 0);
	}
}
