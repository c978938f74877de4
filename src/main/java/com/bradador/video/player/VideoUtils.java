/*
 * Holds shared constants for the video player, mainly the what-codes of the player's Handler
 * messages, plus helpers for time text and subtitle trace files. downloadTrace caches each trace
 * on external storage under TRACE_PATH. It names the file by the source path's hash code plus its
 * extension and reports the outcome to a Handler, with the source path as the message object.
 * getTraceFileName and getTraceParentPath let other code find the same cached file without
 * downloading it.
 */
package com.bradador.video.player;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bradador.video.utils.SDUtils;

import java.io.File;
import java.util.IllegalFormatException;

public class VideoUtils {
	private static final String PATH = "http://www.xuetangx.com/api/v2/video/";
	public static final String TRACE_PATH = "/yan/trace";
	private static final String TRACE_URL = "http://www.xuetangx.com";

	public static final String ERROR_HINT = "未购买该课程，点击购买";

	/**
	 * Handler message codes; they must stay distinct from one another because receivers switch on
	 * msg.what.
	 */
	public static final int SHOW_VOICE_MESSAGE = 101;
	public static final int HIDE_VOICE_MESSAGE = 102;
	public static final int TRACE_READY = 103;
	public static final int HIDE_ALL = 104;
	public static final int SHOW_ALL = 105;
	public static final int PROGRESS_CHANGE = 106;
	public static final int VIDEOREADY = 107;
	public static final int TRACEDONWLOAD = 115;
	public static final int VIDEOCHANGE = 110;
	public static final int HIDE_MIDDLE = 111;
	public static final int SEEK_TO = 112;
	public static final int VIDEO_SOURCE_FAIL = 113;
	public static final int LOCALVIDEOREADY = 117;
	public static final int TRACEDOWNLOADFAIL = 118;
	public static final int TIME_CHANGE = 120;

	public static final int MAX_SEEK = 1000;

	public static final long DOUBLE_TAP_TIMEOUT = 200;

	public static final String K_QUALITY = "quality";

	/**
	 * Hours appear only when nonzero: 3,725,000 ms gives 3725 s, 1 h, 62 % 60 = 2 min and 5 s, so
	 * "01:02:05", while 125,000 ms gives "02:05". If formatting throws, the plain whole-second
	 * count is returned.
	 */
	public static String getFormatTime(long millisecond) {
		long seconds = 0, mins = 0, hours = 0;
		String ret = "";
		try {
			seconds = millisecond / 1000L;
			hours = seconds / (60L * 60L);
			mins = (seconds / 60L) % 60L;
			seconds %= 60L;
			if (hours > 0) {
				ret = String.format("%02d:%02d:%02d", hours, mins, seconds);
			} else {
				ret = String.format("%02d:%02d", mins, seconds);
			}
		} catch (IllegalFormatException e) {
			ret = "" + (millisecond / 1000L);
		}
		return ret;
	}

	public static void downloadTrace(final String downloadPath,
			final Handler handler, final int handlerSuc) {
		// A trace already saved under its final name is reported as ready at once, without
		// touching the network.
		boolean isExist = SDUtils.checkFile(getTracePath(downloadPath));
		if (isExist) {
			Message msg = handler.obtainMessage();
			msg.what = handlerSuc;
			msg.obj = downloadPath;
			handler.sendMessage(msg);
		} else {
			HttpUtils http = new HttpUtils();
			// The download goes to a .tmp name first and is renamed only on success, so a partial
			// file never sits at the final path that the existence check above looks for.
			http.download(downloadPath,
					SDUtils.getSDFile(TRACE_PATH,
							downloadPath.hashCode() + ".tmp").getAbsolutePath(),
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							boolean isSuc = SDUtils.renameFile(
									responseInfo.result.getAbsoluteFile(),
									getTracePath(downloadPath));
							if (isSuc) {
								Message msg = handler.obtainMessage();
								msg.what = handlerSuc;
								msg.obj = downloadPath;
								handler.sendMessage(msg);
							}
							else {
								// A failed rename is reported with TRACEDOWNLOADFAIL, the same
								// code as a network failure, not with the caller's success code.
								Message msg = handler.obtainMessage();
								msg.what = TRACEDOWNLOADFAIL;
								msg.obj = downloadPath;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(HttpException exception, String message) {
							Message msg = handler.obtainMessage();
							msg.what = TRACEDOWNLOADFAIL;
							msg.obj = downloadPath;
							handler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * Everything from the last dot is kept as the extension, with .srt as the default when there
	 * is no dot; a name ending in "x.vtt" maps to its hashCode followed by ".vtt". This must match
	 * getTraceFileName so that lookups and downloads agree.
	 */
	private static String getTracePath(String name) {
		String end = ".srt";
		int index = name.lastIndexOf(".");
		if (index != -1) {
			end = name.substring(index, name.length());
		}
		return SDUtils.getSDFile(TRACE_PATH, name.hashCode() + end)
				.getAbsolutePath();
	}

	/**
	 * Returns the fixed trace directory for every name.
	 */
	public static String getTraceParentPath(String name) {
		return TRACE_PATH;
	}

	public static String getTraceFileName(String name) {
		String end = ".srt";
		int index = name.lastIndexOf(".");
		if (index != -1) {
			end = name.substring(index, name.length());
		}
		return name.hashCode() + end;
	}
	
	/**
	 * With a non-empty local value the result is true only if newValue equals it; with an empty or
	 * null local value any non-empty newValue passes. So ("a","a") is true, ("a","b") is false,
	 * ("","b") is true and ("","") is false.
	 */
	public static boolean checkValid(String local, String newValue){
		if(!TextUtils.isEmpty(local)){
			return local.equals(newValue);
		} else {
			return !TextUtils.isEmpty(newValue);
		}
	}
}
