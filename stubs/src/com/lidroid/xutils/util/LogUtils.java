// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg, Throwable tr) {
		// The tag is fixed here; xUtils builds it from the calling class and method.
		Log.e("xUtils", msg, tr);
	}
}
