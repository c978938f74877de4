/*
 * Holds one TableDownload row, passed in by the voice DownloadManager.
 */
package com.bradador.voice;

import com.bradador.video.download.TableDownload;

/**
 * One voice download: a wrapper over its table_download row (type 1).
 */
public class DownloadInfo {

	private TableDownload table;

	public DownloadInfo(TableDownload table) {
		this.table = table;
	}
}
