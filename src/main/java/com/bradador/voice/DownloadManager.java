/*
 * Reads every type-1 row of the download table through xUtils DbUtils, then asks the video
 * DownloadManager singleton which rows have an active download. getMap groups the rows under the
 * course ids given at construction and stores the active count in the static cu_count.
 * stopAllDownload passes each active row to changeDownload and then zeroes that count.
 */
package com.bradador.voice;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice downloads seen per course. Voice files are downloaded by
 * video.download.DownloadManager as table_download rows of type 1; this class only groups those
 * rows by kc_id and stops the running ones.
 */
public class DownloadManager {

	/** 音频下载类型 */
	private static final int TYPE_VOICE = 1;

	/** 正在下载的音频个数 */
	public static int cu_count;

	private DbUtils db;
	private List<String> kcIds;

	public DownloadManager(Context context, List<String> kcIds) {
		this.db = DbUtils.create(context);
		this.kcIds = kcIds;
	}

	/** 课程编号 -> 该课程的音频下载（每个编号都有一项，可能为空列表） */
	public Map<String, List<DownloadInfo>> getMap() {
		// Keys are seeded first so every requested id maps to a list even when it has no rows.
		// Rows whose kc_id was not requested are counted but not listed.
		Map<String, List<DownloadInfo>> map = new HashMap<String, List<DownloadInfo>>();
		for (String kcId : kcIds) {
			map.put(kcId, new ArrayList<DownloadInfo>());
		}
		int count = 0;
		try {
			for (TableDownload table : getVoiceRows()) {
				List<DownloadInfo> infos = map.get(table.getKc_id());
				if (infos != null) {
					infos.add(new DownloadInfo(table));
				}
				if (isRunning(table)) {
					count++;
				}
			}
		} catch (DbException e) {
			// Only getVoiceRows can throw here, and it does so before any row is seen. A database
			// error therefore returns the map with all lists empty and sets cu_count to 0.
			e.printStackTrace();
		}
		cu_count = count;
		return map;
	}

	/** 停止所有正在进行的音频下载 */
	public void stopAllDownload() throws DbException {
		com.bradador.video.download.DownloadManager manager =
				com.bradador.video.download.DownloadManager.getInstance();
		for (TableDownload table : getVoiceRows()) {
			if (isRunning(table)) {
				// 对正在进行的下载，changeDownload 会将其停止
				manager.changeDownload(table);
			}
		}
		cu_count = 0;
	}

	/** 进度在下载过程中已写入 table_download，无需另外备份 */
	public void backupDownloadInfoList() throws DbException {
	}

	private List<TableDownload> getVoiceRows() throws DbException {
		List<TableDownload> rows = db.findAll(Selector.from(TableDownload.class).where("type", "=", TYPE_VOICE));
		// A null result from findAll becomes an empty list, so callers can always iterate.
		return rows == null ? new ArrayList<TableDownload>() : rows;
	}

	/** 有活动的下载句柄（等待、开始或下载中）时，视频下载管理器不允许选择该行 */
	private boolean isRunning(TableDownload table) {
		return !com.bradador.video.download.DownloadManager.getInstance().isCanSelect(table);
	}
}
