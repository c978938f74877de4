package com.bradador.video.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * SD card files (subtitle traces) and storage sizes.
 */
public class SDUtils {

	public static boolean checkFile(String path) {
		return new File(path).exists();
	}

	/** SD 卡根目录下 dir 目录中的文件，目录不存在时创建 */
	public static File getSDFile(String dir, String name) {
		File parent = new File(Environment.getExternalStorageDirectory(), dir);
		parent.mkdirs();
		return new File(parent, name);
	}

	public static boolean renameFile(File file, String newPath) {
		return file.renameTo(new File(newPath));
	}

	/** path 所在分区的容量：[0] 可用字节数，[1] 总字节数 */
	public static long[] getSizeMessage(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		return new long[] { statFs.getAvailableBlocks() * blockSize, statFs.getBlockCount() * blockSize };
	}

	/** 字节数转为 B/K/M/G，例如 1536 -> 1.50K */
	public static String getSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "M";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "G";
	}
}
