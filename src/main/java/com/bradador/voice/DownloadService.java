/*
 * A Service that returns no binder. Each call to its static getDownloadManager builds a fresh
 * voice DownloadManager on the application context and replaces the shared DOWNLOAD_MANAGER with
 * it.
 */
package com.bradador.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Holder of the voice DownloadManager (declared as a service in the manifest; it binds nothing).
 */
public class DownloadService extends Service {

	public static DownloadManager DOWNLOAD_MANAGER;

	/** 取得管理 kcIds 这些课程的音频下载管理器 */
	public static DownloadManager getDownloadManager(Context context, List<String> kcIds) {
		DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext(), kcIds);
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
