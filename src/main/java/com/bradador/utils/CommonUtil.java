/*
 * Static helpers that keep no state between calls. md5 feeds getUserAcode, which signs request
 * URLs. isNetworkAvailable feeds the playback warning in remindUnWifiPlay. The rest convert units,
 * build highlighted text, read the device address or make digit strings.
 */
package com.bradador.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.bradador.bean.UserBean;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Random;

/**
 * 常用工具方法
 */
public class CommonUtil {

	private static final String HIGHLIGHT_COLOR = "#FF2B4B";

	/**
	 * MD5，返回32位小写十六进制
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so non-ASCII input is digested the same on any device.
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0–255, so it prints as two hex digits:
				// (byte)-1 becomes "ff". 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms must support MD5 and UTF-8, so this path is not expected to be taken.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 用户校验码：md5(用户名+zcode)的小写
	 */
	public static String getUserAcode(UserBean user) {
		// Username and zcode are joined with no separator; a null field is appended as the text
		// "null".
		return md5(user.username + user.zcode).toLowerCase();
	}

	/**
	 * 本机IP（第一个非回环的IPv4地址）
	 */
	public static String getIp(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// A 4-byte address is IPv4 (IPv6 has 16). The first match in interface order
					// is returned.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty string when no address matches or the lookup throws.
		return "";
	}

	/**
	 * 随机数字串（短信验证码）
	 */
	public static String getRandomString(int length) {
		String base = "0123456789";
		// Each digit is picked on its own, so leading zeros can occur; a length of 0 or less
		// returns an empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(base.charAt(random.nextInt(base.length())));
		}
		return sb.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font-size setting, so sizes follow it.
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 将text中所有的key标成高亮色
	 */
	public static CharSequence highlight(String text, String key) {
		return highlight(text, key, HIGHLIGHT_COLOR);
	}

	public static CharSequence highlight(String text, String key, String color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// A null or empty key returns the plain text. An empty key would loop forever below,
		// because indexOf("") always matches.
		if (key == null || key.length() == 0) {
			return builder;
		}
		int start = text.indexOf(key);
		while (start >= 0) {
			// A new span is made for each match, since setting the same span object again only
			// moves it.
			builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
					start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so matches do not overlap: key "aa" in "aaaa"
			// marks 0–2 and 2–4.
			start = text.indexOf(key, start + key.length());
		}
		return builder;
	}

	/**
	 * 网络状态：0 没有网络，1 WIFI，2 其他网络
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one not yet connected, gives 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WiFi gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 在线播放开始时：设置中「非WiFi网络播放提醒」开着且为移动网络，则提醒
	 */
	public static void remindUnWifiPlay(Context context) {
		// Warns only when the result is 2 and the "unWIFIRemind" preference is true; with no
		// network nothing is shown.
		if (isNetworkAvailable(context) == 2 && SharedPreferencesUtils.getBoolean(context, "unWIFIRemind"))
			Toast.makeText(context, "当前为非WiFi网络，在线播放将消耗流量", Toast.LENGTH_SHORT).show();
	}
}
