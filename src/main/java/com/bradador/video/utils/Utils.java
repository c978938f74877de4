package com.bradador.video.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Player helpers: screen size, system rotation setting, download and clock texts.
 */
public class Utils {

	/** 把当前屏幕宽高写入 Constant.SCREEN_WIDTH / SCREEN_HEIGHT */
	public static void getScreenMessage(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constant.SCREEN_WIDTH = dm.widthPixels;
		Constant.SCREEN_HEIGHT = dm.heightPixels;
	}

	/** 系统是否开启了自动旋转 */
	public static boolean isSystemRotate(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/** 已下载/总大小，例如 1.2M/30.5M；未知（-1）按 0 显示 */
	public static String getDownloadString(int current, int total) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(Math.max(current, 0) / 1024.0 / 1024) + "M/"
				+ df.format(Math.max(total, 0) / 1024.0 / 1024) + "M";
	}

	/** 当前时间 HH:mm */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
