package com.bradador.utils;

import android.text.TextUtils;

import com.bradador.app.MyApplication;
import com.bradador.bean.UserBean;
import com.google.gson.Gson;

/**
 * 登录用户信息，以JSON保存在配置文件中，重启后仍然有效
 */
public class UserInfoUtil {

	private static final String KEY_USER = "user";

	private static UserBean mCacheUser;

	public static boolean isLogin() {
		return getUser() != null;
	}

	/**
	 * 从配置文件读取，未登录时为null
	 */
	public static UserBean getUser() {
		String json = SharedPreferencesUtils.getString(
				MyApplication.getInstance(), KEY_USER);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, UserBean.class);
	}

	public static UserBean getmCacheUser() {
		if (mCacheUser == null) {
			mCacheUser = getUser();
		}
		return mCacheUser;
	}

	public static void saveUser(UserBean user) {
		mCacheUser = user;
		SharedPreferencesUtils.saveString(MyApplication.getInstance(),
				KEY_USER, new Gson().toJson(user));
	}

	/**
	 * 退出登录
	 */
	public static void clean() {
		mCacheUser = null;
		SharedPreferencesUtils.saveString(MyApplication.getInstance(),
				KEY_USER, null);
	}
}
