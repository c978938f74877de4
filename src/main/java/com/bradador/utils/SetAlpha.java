package com.bradador.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SetAlpha {

	/**
	 * 取一张图片并设置透明度（0-255）
	 */
	public static Drawable setAlpha(Context context, int resId, int alpha) {
		Drawable drawable = context.getResources().getDrawable(resId).mutate();
		drawable.setAlpha(alpha);
		return drawable;
	}
}
