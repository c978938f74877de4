/*
 * Holds DownloadManager's result codes, negative meaning failure, and maps a URL to a file under
 * the app's external files directory.
 */
package com.bradador.video.download;

import com.bradador.app.MyApplication;

import java.io.File;

public class DownloadUtils {
	public static final int SUC_ADD = 0;
	public static final int SUC_RESUME = 1;
	public static final int SUC_PAUSE = 2;
	public static final int SUC_CANCEL = 3;
	public static final int ERROR_STORAGE = -1;
	public static final int FAIL_STOP = -2;
	public static final int FAIL_NETWORK = -3;

	public static String getTargetPath(String url) {
		// Null when external storage is unavailable; the file name is the URL's hashCode.
		File dir = MyApplication.getInstance().getExternalFilesDir(null);
		if (dir != null)
			return dir.getAbsolutePath() + File.separator + url.hashCode();
		return null;
	}
}
