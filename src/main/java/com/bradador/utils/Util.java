package com.bradador.utils;

import java.util.regex.Pattern;

public class Util {

	/**
	 * 邮箱格式
	 */
	public static boolean checkMailFormat(String mail) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", mail);
	}

	/**
	 * 手机号码（11位，1开头）
	 */
	public static boolean isMobile(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}
}
