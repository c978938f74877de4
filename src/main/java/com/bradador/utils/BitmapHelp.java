/*
 * Lazily creates one BitmapUtils on the application context, showing iv_default while loading and
 * on failure. MyApplication.getInstance must already be set, which holds once Application.onCreate
 * has run.
 */
package com.bradador.utils;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.R;
import com.bradador.app.MyApplication;

/**
 * 全应用共用一个BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(MyApplication.getInstance());
			bitmapUtils.configDefaultLoadingImage(R.drawable.iv_default);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.iv_default);
		}
		return bitmapUtils;
	}
}
