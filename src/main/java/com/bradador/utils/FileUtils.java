/*
 * Builds paths under a fixed folder at the external storage root. The directory getters create
 * their folder on first use, and RecursionDeleteFile removes a whole tree.
 */
package com.bradador.utils;

import android.os.Environment;

import java.io.File;

/**
 * 应用在存储卡上的目录
 */
public class FileUtils {

	private static final String ROOT = "bradador";

	public static String getRootpath() {
		return new File(Environment.getExternalStorageDirectory(), ROOT).getAbsolutePath();
	}

	/**
	 * 音频下载目录，每个课程一个子目录
	 */
	public static File getVoiceDir() {
		return getDir("voice");
	}

	/**
	 * 读书缓存目录
	 */
	public static File getDushuDir() {
		return getDir("dushu");
	}

	private static File getDir(String name) {
		File dir = new File(getRootpath(), name);
		if (!dir.exists()) {
			// mkdirs also creates the parent root folder when it is missing.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 删除文件或目录（包括其中所有内容）
	 */
	public static void RecursionDeleteFile(File file) {
		// Contents are deleted before their folder, because delete only removes empty directories.
		// A null listFiles result, from an I/O error or denied access, skips the children.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}
}
