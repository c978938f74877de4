/*
 * Binds a list of items into RecyclerView rows showing each title and, depending on the mode set
 * through setAdapterState, a download status icon; only items implementing OnVideoDataInterface
 * are bound. Download records live in downloadHashMap keyed by the hash of a video URL. The
 * adapter passes itself to DownloadManager.getInstance, and its onDownload callback merges updates
 * for its parentID into the map and redraws. In list mode a tap reports the item; in download mode
 * it also calls changeDownload; in edit mode it toggles the record's selection, creating a record
 * when none exists.
 */
package com.bradador.video.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.video.download.DownloadManager;
import com.bradador.video.download.StateDrawables;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频列表Adapter
 */
public class VideoListAdapter<T> extends RecyclerView.Adapter<VideoListAdapter<T>.ViewHolder> implements DownloadManager.OnDownloadCallback {

    /**
     * Keyed by URL hashCode, so distinct URLs with equal hash codes share one entry.
     */
    private HashMap<Integer, TableDownload> downloadHashMap;

    public static int STATE_EDIT = 1, STATE_LIST = 2, STATE_DOWNLOAD = 3;

    private int state = STATE_LIST;

    private Context context;
    private List<T> list;

    private int currentPosition = 0;

    /**
     * Only download callbacks whose table parent id equals this value touch the map.
     */
    private int parentID;

    private StateDrawables stateDrawables;

    private OnVideoItemClickListener mListener;

    public interface OnVideoItemClickListener {

        /**
         * 普通情况下点击事件,跳转到播放
         */
        void onItemClick(int position, OnVideoDataInterface data, int state);

        /**
         * 编辑情况下点击事件,在callBack中返回selectList即可
         */
        void onItemSelect(int position, OnVideoDataInterface data);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivStatus;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivStatus = (ImageView) itemView.findViewById(R.id.item_download_status);
            tvName = (TextView) itemView.findViewById(R.id.text_title);
        }

    }

    public VideoListAdapter(Context context, int parentID) {
        this.context = context;
        list = new ArrayList<>();
        this.parentID = parentID;
        downloadHashMap = new HashMap<Integer, TableDownload>();
        DownloadManager.getInstance(this);
        stateDrawables = new StateDrawables(context);
    }

    /**
     * Replaces the list reference without notifying, so callers must trigger the refresh
     * themselves.
     */
    public void setListData(List<T> list, int position) {
        this.list = list;
        this.currentPosition = position;
    }

    public List<T> getList() {
        return list;
    }

    public HashMap<Integer, TableDownload> getDownloadHashMap() {
        return downloadHashMap;
    }

    /**
     * Rows then read, and edit taps and onDownload then modify, the passed map itself.
     */
    public void setDownloadMap(HashMap<Integer, TableDownload> map) {
        downloadHashMap = map;
    }

    @Override
    public VideoListAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_videolist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        /*
         * 正常情况,播放
         */
        final T item = list.get(position);
        // Items not implementing OnVideoDataInterface leave the recycled row as previously bound,
        // click listener included.
        if (item instanceof OnVideoDataInterface) {
            final OnVideoDataInterface data = (OnVideoDataInterface) item;
            holder.tvName.setText(data.getVideoTitle());

            if (state == STATE_DOWNLOAD) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                // table is null when no record exists for this URL and is passed to
                // getDownloadStatus as is.
                final TableDownload table = downloadHashMap.get(data.getVideoUrl().hashCode());
                holder.ivStatus.setImageDrawable(stateDrawables.getDrawable(DownloadManager.getInstance().getDownloadStatus(table)));
                Log.i("download", data.toString() + " " + position + " " + " " + DownloadManager.getInstance().getDownloadStatus(table));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Uses the table captured at bind time; a record added later is only
                            // seen after the next rebind.
                            mListener.onItemClick(position, data, state);
                            DownloadManager.getInstance().changeDownload(data, table, 0);
                        }
                    }
                });
            }

            if (state == STATE_LIST) {
                holder.ivStatus.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position, data, state);
                        }
                    }
                });
            }

            if (state == STATE_EDIT) {
                holder.ivStatus.setVisibility(View.VISIBLE);
                final TableDownload table = downloadHashMap.get(data.getVideoUrl().hashCode());
                int status = DownloadManager.getInstance().getSelectStatus(table);
                holder.ivStatus.setImageDrawable(stateDrawables.getDrawable(status));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No record yet: create one for this URL, store it, then toggle it from
                        // unselected to selected.
                        if (table == null) {
                            TableDownload table = createTableDownload(data);
                            downloadHashMap.put(data.getVideoUrl().hashCode(), table);
                            table.setSelect(!table.isSelect());
                        } else {
                            // Existing records toggle only when DownloadManager allows selection
                            // for them.
                            if (DownloadManager.getInstance().isCanSelect(table)) {
                                table.setSelect(!table.isSelect());
                            }
                        }

                        // The listener is told after the toggle, so it sees the updated selection
                        // in the map.
                        if (mListener != null) {
                            mListener.onItemSelect(position, data);
                        }
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    protected void setAdapterState(int state) {
        // Rebinding every row swaps in the click listener and icon of the new mode.
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setCurrentPosition(int pos) {
        this.currentPosition = pos;
    }

    //-------------------------下载-------------------------//
    @Override
    public void onDownload(TableDownload table, OnVideoDataInterface data) {
        // Updates for other parents are ignored and cause no redraw.
        if (parentID == table.getParent_id()) {
            TableDownload preTable = downloadHashMap.get(table.getUrl().hashCode());
            if (preTable == null) {
                table.setParentID(table.getParentID());
                table.setTitle(table.getTitle());
                // The first update for a URL stores the incoming table itself; it matches a row
                // only if table.getUrl() equals that row's getVideoUrl().
                downloadHashMap.put(table.getUrl().hashCode(), table);
            } else {
                table.setParentID(table.getParentID());
                // Later updates copy path, status and percent into the existing record, so its
                // selection is kept.
                preTable.setPath(table.getPath());
                preTable.setStatus(table.getStatus());
                preTable.setPercent(table.getPercent());
            }
            // Rebinds all rows, not only the changed one.
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnVideoItemClickListener listener) {
        this.mListener = listener;
    }

    private TableDownload createTableDownload(OnVideoDataInterface data) {
        TableDownload table = new TableDownload();
        // videoId uses the same URL hash as the map key; the record starts unstarted and
        // unselected, which the edit tap then flips.
        table.setVideoId(data.getVideoUrl().hashCode());
        table.setPercent(0);
        table.setStatus(StateDrawables.STATUS_UNSTART);
        table.setSelect(false);
        table.setParentID(data.getParentID());
        table.setTitle(data.getVideoTitle());
        return table;
    }

}
