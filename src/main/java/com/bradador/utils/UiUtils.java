package com.bradador.utils;

import android.text.TextUtils;
import android.widget.EditText;

public class UiUtils {

	/**
	 * 输入框的内容（去掉首尾空格）
	 */
	public static String getEdTv(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static boolean isStrNull(String str) {
		return str == null || TextUtils.isEmpty(str.trim());
	}
}
