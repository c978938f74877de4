/*
 * Reports total and free bytes for the data partition and external storage through
 * SDUtils.getSizeMessage, and formats byte counts for display. Index [0] of that array is read as
 * free and [1] as total. External figures are 0 when storage is not mounted.
 */
package com.bradador.utils;

import android.os.Environment;

import com.bradador.video.utils.SDUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 手机内部存储和存储卡的容量
 */
public class FileSizeUtils {

	public static long getTotalInternalMemorySize() {
		return getTotal(Environment.getDataDirectory());
	}

	public static long getAvailableInternalMemorySize() {
		return getAvailable(Environment.getDataDirectory());
	}

	/**
	 * 存储卡未挂载时为0
	 */
	public static long getTotalExternalMemorySize() {
		if (!externalMounted()) {
			return 0;
		}
		return getTotal(Environment.getExternalStorageDirectory());
	}

	public static long getAvailableExternalMemorySize() {
		if (!externalMounted()) {
			return 0;
		}
		return getAvailable(Environment.getExternalStorageDirectory());
	}

	/**
	 * @param isInteger true时不带小数
	 */
	public static String formatFileSize(long size, boolean isInteger) {
		// "#0" rounds to a whole number; "#0.#" keeps at most one decimal.
		DecimalFormat df = isInteger ? new DecimalFormat("#0") : new DecimalFormat("#0.#");
		// Units step by 1024. 1536 gives "1.5KB", or "2KB" when isInteger is true, since
		// DecimalFormat rounds half-even. 5242880 gives "5MB". Sizes under 1024 are printed raw
		// with "B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static String formatAvailiableFileSize(long size, boolean isInteger) {
		// Same output as formatFileSize.
		return formatFileSize(size, isInteger);
	}

	private static boolean externalMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long getTotal(File path) {
		return SDUtils.getSizeMessage(path.getPath())[1];
	}

	private static long getAvailable(File path) {
		return SDUtils.getSizeMessage(path.getPath())[0];
	}
}
