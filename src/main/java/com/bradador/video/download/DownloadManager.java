/*
 * Runs video downloads through one shared xUtils HttpUtils and records each download's progress as
 * a TableDownload row in an xUtils DbUtils database. Callers start or toggle a download with
 * addDownload or changeDownload, working either from video data or from a stored TableDownload
 * row. Each live HttpHandler is kept in downloadMap under its video URL, and the row-building
 * helpers read that map for the status, so a handler must be in the map before any row is built
 * for it. Download events update the row (progress writes are throttled) and are passed to the
 * single registered OnDownloadCallback. Each put or remove on the map is followed by updateNotify.
 */
package com.bradador.video.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bradador.app.MyApplication;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.video.player.OnVideoDataInterface;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Created eagerly by the static initializer, so the constructor's DbUtils.create runs when the
     * class loads and MyApplication.getInstance() must already return the application by then.
     */
    private static DownloadManager ourInstance = new DownloadManager();
    private HttpUtils httpUtils;
    /**
     * Only one callback is held; each getInstance(callback) call replaces it for all downloads,
     * including ones already running, and it must be set before a download starts because the
     * download callbacks invoke it directly.
     */
    private OnDownloadCallback callback;
    /**
     * Keyed by video URL; holds handlers that are running, paused or cancelled. Entries leave the
     * map on success, on failure, or when stopDownload cancels, but a paused handler stays so
     * addDownload can resume it.
     */
    private ConcurrentHashMap<String, HttpHandler<File>> downloadMap;
    private DbUtils db;

    public static DownloadManager getInstance(OnDownloadCallback callback) {
        ourInstance.callback = callback;
        return ourInstance;
    }

    public static DownloadManager getInstance() {
        return ourInstance;
    }

    private DownloadManager() {
        httpUtils = new HttpUtils();
        downloadMap = new ConcurrentHashMap<>();
        db = DbUtils.create(MyApplication.getInstance());
    }

    public static interface OnDownloadCallback {
        void onDownload(TableDownload downloadStatus, OnVideoDataInterface data);
    }

    /**
     * 设置中「非WiFi网络允许下载」关着且为移动网络时不下载，提示原因
     */
    public static boolean unWifiRefused() {
        // Returns false, allowing the download, whenever the network code is anything other than 2
        // or the unWIFIDownload preference is true; otherwise shows a toast and returns true.
        Context ct = MyApplication.getInstance();
        if (CommonUtil.isNetworkAvailable(ct) != 2 || SharedPreferencesUtils.getBoolean(ct, "unWIFIDownload"))
            return false;
        Toast.makeText(ct, "当前为非WiFi网络，设置中未允许下载", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Pausing is preferred over cancelling: a paused handler stays in downloadMap so a later
     * addDownload can resume it, while a cancelled one is dropped and the notification count
     * refreshed. Returns FAIL_STOP when the URL has no handler or the handler supports neither.
     */
    private int stopDownload(String url) {
        HttpHandler<File> downloadHandler = downloadMap.get(url);
        if (downloadHandler != null) {
            if (downloadHandler.supportPause()) {
                downloadHandler.pause();
                return DownloadUtils.SUC_PAUSE;
            } else if (downloadHandler.supportCancel()) {
                downloadHandler.cancel();
                downloadMap.remove(url);
                updateNotify();
                return DownloadUtils.SUC_CANCEL;
            }
        }
        return DownloadUtils.FAIL_STOP;
    }

    /**
     * Returns a DownloadUtils code. Steps in order: refuse under the network rule (FAIL_NETWORK),
     * reuse an existing handler, resolve the target path (ERROR_STORAGE when null or empty), start
     * the transfer, register it in downloadMap, then save the initial row.
     */
    public int addDownload(final OnVideoDataInterface data, final int type) {
        if (unWifiRefused())
            return DownloadUtils.FAIL_NETWORK;
        HttpHandler<File> downloadHandler = downloadMap.get(data.getVideoUrl());
        // A paused or cancelled handler is resumed when it supports resuming; otherwise it is
        // cancelled and a new download replaces it below. A handler in any other state is left
        // running and SUC_RESUME is returned without touching it.
        if (downloadHandler != null) {
            if (downloadHandler.isCancelled() || downloadHandler.isPaused()) {
                if (downloadHandler.supportResume()) {
                    downloadHandler.resume();
                    return DownloadUtils.SUC_RESUME;
                } else
                    downloadHandler.cancel();
            } else
                return DownloadUtils.SUC_RESUME;
        }
        final String targetPath = DownloadUtils.getTargetPath(data.getVideoUrl());
        if (TextUtils.isEmpty(targetPath))
            return DownloadUtils.ERROR_STORAGE;
        // The two true flags are xUtils' autoResume and autoRename, so a partial file at
        // targetPath is continued and the saved file name may differ from targetPath; onSuccess
        // therefore records the result file's own path.
        downloadHandler = httpUtils.download(data.getVideoUrl(),
                targetPath, true, true, new RequestCallBack<File>() {

                    // percent is the latest progress from 0 to 100 and prePercent the progress at
                    // the last database write; both belong to this one download.
                    private double percent = 0;
                    private double prePercent = 0;

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (responseInfo.result instanceof File) {
                            // Built before the map entry is removed below, because
                            // getTableDownload reads the status from downloadMap.get(url); percent
                            // is fixed at 100.
                            TableDownload table = getTableDownload(data, 100, type);
                            table.setCurrent( (int) responseInfo.result.length());
                            table.setPath(responseInfo.result.getAbsolutePath());
                            try {
                                // Only id, percent, status and path are written, so the current
                                // value set above reaches the callback but not the database.
                                db.update(table,
                                        table.getUpdateSuccessColumns());
                                callback.onDownload(table, data);
                                downloadMap.remove(data.getVideoUrl());
                                updateNotify();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // saveOrUpdate inserts the row for a first download of this URL and
                        // overwrites it for a repeated one, with percent reset to 0.
                        TableDownload table = getTableDownload(data, 0, type);
                        table.setParentID(data.getParentID());
                        table.setTitle(data.getVideoTitle());
                        table.setPath(targetPath);
                        table.setUrl(data.getVideoUrl());
                        table.setCourse_title(data.getParentTitle());
                        table.setCourse_url(data.getImageUrl());
                        table.setKc_id(data.getKCID());
                        table.setKc_types(data.getKCTypes());
                        table.setType(type);

                        try {
                            db.saveOrUpdate(table);
                            callback.onDownload(table, data);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCancelled() {
                        // Stores the last percent reached in onLoading together with the handler's
                        // current status; the map entry is kept.
                        TableDownload table = getTableDownload(data, (int) percent, type);
                        try {
                            db.update(table, table.getUpdateColumns());
                            callback.onDownload(table, data);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // Example: current 3,000,000 of total 20,000,000 gives 15.0. The division
                        // is done in double, so a total of 0 yields Infinity or NaN instead of
                        // throwing.
                        percent = ((double) current / total) * 100;
                        TableDownload table = getTableDownload(data, (int) percent, type);
                        table.setCurrent((int) current);
                        table.setTotal((int) total);
                        Log.i("download", "total " + total + " current " + current);
                        try {
                            // Database writes happen only on jumps of more than 4 points: from
                            // prePercent 10, a percent of 14.5 writes but 14.0 does not. While
                            // prePercent is 0 every event writes, so progress that stays at 0
                            // keeps writing. The callback still receives every event.
                            if (percent - prePercent > 4 || prePercent == 0) {
                                prePercent = percent;
                                db.update(table, table.getUpdateColumns());
                            }
                            callback.onDownload(table, data);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The row is built while the URL is still in downloadMap; the entry is
                        // removed only afterwards, so a later addDownload finds no handler and
                        // starts a fresh one.
                        TableDownload table = getTableDownload(data, (int) percent, type);
                        try {
                            db.update(table, table.getUpdateColumns());
                            callback.onDownload(table, data);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        downloadMap.remove(data.getVideoUrl());
                        updateNotify();
                    }
                });

        // Must precede getTableDownload below, which reads the new handler's state from the map.
        downloadMap.put(data.getVideoUrl(), downloadHandler);
        // Saves the initial row from the calling thread as well, with the same fields onStart
        // writes.
        TableDownload table = getTableDownload(data, 0, type);
        table.setParentID(data.getParentID());
        table.setTitle(data.getVideoTitle());
        table.setPath(targetPath);
        table.setUrl(data.getVideoUrl());
        table.setCourse_title(data.getParentTitle());
        table.setCourse_url(data.getImageUrl());
        table.setKc_id(data.getKCID());
        table.setKc_types(data.getKCTypes());
        table.setType(type);
        try {
            db.saveOrUpdate(table);
            callback.onDownload(table, data);
        } catch (DbException e) {
            e.printStackTrace();
        }

        updateNotify();
        if (callback != null)
            callback.onDownload(table, data);
        return DownloadUtils.SUC_ADD;
    }

    /**
     * Same flow as the other addDownload, but driven by an existing TableDownload row. Callbacks
     * receive null for the video data, and each event modifies and reuses the caller's row object
     * through getTableDownload.
     */
    public int addDownload(final TableDownload data) {
        if (unWifiRefused())
            return DownloadUtils.FAIL_NETWORK;
        HttpHandler<File> downloadHandler = downloadMap.get(data.getUrl());
        if (downloadHandler != null) {
            if (downloadHandler.isCancelled() || downloadHandler.isPaused()) {
                if (downloadHandler.supportResume()) {
                    downloadHandler.resume();
                    return DownloadUtils.SUC_RESUME;
                } else
                    downloadHandler.cancel();
            } else
                return DownloadUtils.SUC_RESUME;
        }
        final String targetPath = DownloadUtils.getTargetPath(data.getUrl());
        if (TextUtils.isEmpty(targetPath))
            return DownloadUtils.ERROR_STORAGE;
        downloadHandler = httpUtils.download(data.getUrl(),
                targetPath, true, true, new RequestCallBack<File>() {

                    private double percent = 0;
                    private double prePercent = 0;

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (responseInfo.result instanceof File) {
                            // Sets percent to 100 and stores the result file path on the caller's
                            // own row object, so the caller sees these values too.
                            TableDownload table = getTableDownload(data, 100);
                            table.setPath(responseInfo.result.getAbsolutePath());
                            try {
                                db.update(table,
                                        table.getUpdateSuccessColumns());
                                callback.onDownload(table, null);
                                downloadMap.remove(data.getUrl());
                                updateNotify();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // Only path and percent (0) change before saveOrUpdate, since the row
                        // already carries its other fields.
                        TableDownload table = getTableDownload(data, 0);
                        table.setPath(targetPath);
                        try {
                            db.saveOrUpdate(table);
                            callback.onDownload(table, null);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCancelled() {
                        TableDownload table = getTableDownload(data, (int) percent);
                        try {
                            db.update(table, table.getUpdateColumns());
                            callback.onDownload(table, null);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        percent = ((double) current / total) * 100;
                        TableDownload table = getTableDownload(data, (int) percent);
                        table.setCurrent((int) current);
                        table.setTotal((int) total);
                        Log.i("download", "total " + total + " current " + current);
                        try {
                            // Same throttle as above, except that prePercent advances only after
                            // the update succeeds, so a failed write is tried again on the next
                            // event.
                            if (percent - prePercent > 4 || prePercent == 0) {
                                db.update(table, table.getUpdateColumns());
                                prePercent = percent;
                            }
                            callback.onDownload(table, null);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        TableDownload table = getTableDownload(data, (int) percent);
                        try {
                            db.update(table, table.getUpdateColumns());
                            callback.onDownload(table, null);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        downloadMap.remove(data.getUrl());
                        updateNotify();
                    }
                });

        downloadMap.put(data.getUrl(), downloadHandler);

        updateNotify();
        // A percent of -1 leaves the row's percent untouched while refreshing its status from the
        // new handler.
        callback.onDownload(getTableDownload(data, -1), null);
        return DownloadUtils.SUC_ADD;
    }

    /**
     * Does nothing for a completed row. An active handler (WAITING, STARTED, LOADING) is stopped,
     * and a FAILURE or CANCELLED one goes back through addDownload, which resumes when it can. A
     * URL with no handler starts a new download, and other handler states are ignored.
     */
    public void changeDownload(OnVideoDataInterface data, TableDownload table, int type) {
        if (table == null ||
                table.getStatus() != StateDrawables.STATUS_COMPLETE) {
            if (downloadMap.get(data.getVideoUrl()) != null) {
                HttpHandler<File> downloadHandler = downloadMap.get(data.getVideoUrl());
                switch (downloadHandler.getState()) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        stopDownload(data.getVideoUrl());
                        break;
                    case FAILURE:
                    case CANCELLED:
                        addDownload(data, type);
                        break;
                    default:
                        break;
                }

            } else
                addDownload(data, type);
        }
    }

    /**
     * Row-based variant of the toggle above, with the same state rules.
     */
    public void changeDownload(TableDownload data) {
        if (data == null ||
                data.getStatus() != StateDrawables.STATUS_COMPLETE) {
            if (downloadMap.get(data.getUrl()) != null) {
                HttpHandler<File> downloadHandler = downloadMap.get(data.getUrl());
                switch (downloadHandler.getState()) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        stopDownload(data.getUrl());
                        break;
                    case FAILURE:
                    case CANCELLED:
                        addDownload(data);
                        break;
                    default:
                        break;
                }

            } else
                addDownload(data);
        }
    }

    public void deleteDownLoad(TableDownload table) {
        try {
            db.delete(table);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh row for data's URL. videoId is the URL's hashCode, the same number
     * DownloadUtils uses as the file name, so every save and update for one URL lands on the same
     * row. A negative percent leaves the default -1. Requires a handler in downloadMap for the
     * URL, whose state value becomes the status.
     */
    private TableDownload getTableDownload(OnVideoDataInterface data, int percent, int type) {
        TableDownload table = new TableDownload();
        table.setVideoId(data.getVideoUrl().hashCode());
        table.setCourse_title(data.getParentTitle());
        table.setCourse_url(data.getImageUrl());
        table.setParent_id(data.getParentID());
        table.setTitle(data.getVideoTitle());
        table.setUrl(data.getVideoUrl());
        table.setType(type);
        if (percent >= 0) {
            table.setPercent(percent);
        }
        table.setStatus(downloadMap.get
                (data.getVideoUrl()).getState().value());
        return table;
    }

    /**
     * Unlike the builder above, this modifies and returns the given row itself. It sets current to
     * total; onLoading then overwrites current with the live count.
     */
    private TableDownload getTableDownload(TableDownload data, int percent) {
        TableDownload table = data;
        if (percent >= 0) {
            table.setPercent(percent);
        }
        table.setStatus(downloadMap.get
                (data.getUrl()).getState().value());
        table.setCurrent(table.getTotal());
        return table;
    }

    /**
     * downloadMap lives only in memory, so a stored waiting or loading status with no handler for
     * the URL is reported as paused. A null row returns STATUS_UNSTART, and the short-circuit
     * skips the map lookup for it.
     */
    public int getDownloadStatus(TableDownload data) {
        int status = data == null ? StateDrawables.STATUS_UNSTART : data.getStatus();
        if ((status == StateDrawables.STATUS_DOING
                || status == StateDrawables.STATUS_LOAING)
                && downloadMap.get(data.getUrl()) == null) {
            status = StateDrawables.STATUS_PAUSE;
        }
        return status;
    }

    /**
     * A live handler that has not failed or been cancelled reports its own state value; otherwise
     * the row's in-memory select value, STATUS_SELECT or STATUS_UNSTART, is returned.
     */
    public int getSelectStatus(TableDownload data) {
        int status = StateDrawables.STATUS_UNSTART;
        if (downloadMap.get(data.getUrl()) != null) {
            HttpHandler.State handState = downloadMap.get(data.getUrl()).getState();
            if (handState == HttpHandler.State.CANCELLED || handState == HttpHandler.State.FAILURE)
                status = data.getSelect();
            else
                status = handState.value();
        } else
            status = data == null ? StateDrawables.STATUS_UNSTART : data.getSelect();
        return status;
    }

    /**
     * Selection is blocked only while a handler for the URL exists in a state other than CANCELLED
     * or FAILURE.
     */
    public boolean isCanSelect(TableDownload data) {
        boolean canSelect = true;
        if (downloadMap.get(data.getUrl()) != null) {
            HttpHandler.State handState = downloadMap.get(data.getUrl()).getState();
            if (handState == HttpHandler.State.CANCELLED || handState == HttpHandler.State.FAILURE)
                canSelect = true;
            else
                canSelect = false;
        }
        return canSelect;
    }

    /**
     * Shows the count of handlers in downloadMap, paused ones included, or clears the notification
     * when the map is empty.
     */
    private void updateNotify() {
        if (downloadMap.size() > 0)
            DownloadNotification.getInstance().updateNotification(downloadMap.size());
        if (downloadMap.size() == 0)
            DownloadNotification.getInstance().cancleNotification();
    }
}
