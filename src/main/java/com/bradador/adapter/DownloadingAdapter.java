/*
 * Feeds a RecyclerView of in-progress downloads, one TableDownload per row, showing a status icon
 * and label, title, progress text and a progress bar. Status is read from the DownloadManager
 * singleton at bind time, except for type 2 items, which always display as complete. Tapping the
 * status icon hands the table to DownloadManager.changeDownload, and tapping a type 0 row opens
 * VideoPlayActivity with the course and file details. onDownload copies a download event's
 * progress into the matching row's table and redraws, and the state field decides whether each row
 * shows its edit checkbox.
 */
package com.bradador.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.video.download.DownloadManager;
import com.bradador.video.download.StateDrawables;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.OnVideoDataInterface;
import com.bradador.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.ViewHolder> {
	private final int STATE_DOWNLOAD = 1;
	private final int STATE_EDIT = 2;

	// 上下文
	private Context mContext;
	private StateDrawables stateDrawables;
	private List<TableDownload> listDownload;
	/**
	 * Only compared against STATE_DOWNLOAD in bindData; any other value shows the edit checkbox.
	 */
	private int state = STATE_DOWNLOAD; // 默认是"下载状态"

	public DownloadingAdapter(Context mContext) {
		this.mContext = mContext;
		stateDrawables = new StateDrawables(mContext);
		listDownload = new ArrayList<TableDownload>();
	}

	public void setDownloadData(List<TableDownload> list) {
		// Keeps the caller's list by reference without notifying; onDownload later updates tables
		// inside this same list.
		this.listDownload = list;
	}

	@Override
	public int getItemCount() {
		return listDownload.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TableDownload table = listDownload.get(position);
		// For a null entry nothing is bound, and only the icon's click listener is removed.
		if (table != null) {
			holder.bindData(table);
			// 开始下载
			holder.ivDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadManager.getInstance().changeDownload(table);
				}
			});
			//跳转
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Only type 0 has an action, so tapping a row of any other type does nothing;
					// kc_id is sent as a String.
					switch(table.getType()){
						case 0:{
							Intent intent=new Intent(mContext, VideoPlayActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("kc_id", table.getKc_id()+"");
							intent.putExtra("image", table.getCourse_url());
							intent.putExtra("title", table.getTitle());
							intent.putExtra("file_url", table.getUrl());
							mContext.startActivity(intent);
						}
						break;
					}
				}
			});

		} else {
			holder.ivDownload.setOnClickListener(null);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_downloading, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private TextView tvTitle;
		private TextView tvSubTitle;
		private ProgressBar prg;
		private ImageView ivDownload;
		private TextView tvDownload;
		private CheckBox chxEdit;

		public ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			tvSubTitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
			tvDownload = (TextView) itemView.findViewById(R.id.tv_download_status);
			chxEdit = (CheckBox) itemView.findViewById(R.id.chx_edit);
			ivDownload = (ImageView) itemView.findViewById(R.id.download_status);
			prg = (ProgressBar) itemView.findViewById(R.id.progress);
		}

		public void bindData(TableDownload table) {
			int status = DownloadManager.getInstance().getDownloadStatus(table);
			// Type 2 overrides the manager's status with complete and hides the subtitle.
			if (table.getType() == 2) {
				status = StateDrawables.STATUS_COMPLETE;
				tvSubTitle.setVisibility(View.GONE);
			} else {
				tvSubTitle.setVisibility(View.VISIBLE);
			}
			ivDownload.setImageDrawable(stateDrawables.getDrawable(status));
			tvDownload.setText(stateDrawables.getDownloadState(status));
			tvTitle.setText(table.getTitle());
			tvSubTitle.setText(Utils.getDownloadString(table.getCurrent(), table.getTotal()));
			// 总大小未知时进度为 0
			long v = table.getTotal() > 0 ? 1000L * table.getCurrent() / table.getTotal() : 0;
			// v is in thousandths of the total; for example, current 3 and total 8 give 375.
			// Negative values are clamped to 0, and the bar's maximum comes from the layout.
			prg.setProgress((int) v > 0 ? (int) v : 0);
			if (state == STATE_DOWNLOAD) {
				// 正在下载状态
				chxEdit.setVisibility(View.GONE);
			} else {
				// "编辑状态"
				chxEdit.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Matches by video ID and updates only the first matching row, then redraws the whole list
	 * even when current is null or no row matched.
	 */
	public void onDownload(TableDownload current) {
		if (current != null) {
			for (TableDownload tableDownload : listDownload) {
				if (tableDownload.getVideoId() == current.getVideoId()) {
					changeTable(current, tableDownload);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 监听接口
	 */
	private OnDownloadItemClickListener mListener;

	public void setOnItemClickListener(OnDownloadItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Status is always copied, but current and total are copied only when positive, so an event
	 * carrying zero does not wipe progress already shown.
	 */
	private void changeTable(TableDownload current, TableDownload tableDownload) {
		tableDownload.setStatus(current.getStatus());
		if (current.getCurrent() > 0){
			tableDownload.setCurrent(current.getCurrent());
		}
		if (current.getTotal() > 0){
			tableDownload.setTotal(current.getTotal());
		}
	}

	public interface OnDownloadItemClickListener {
		void onItemClick(int position, OnVideoDataInterface table);

		void onItemSelect(int position, OnVideoDataInterface table);
	}

}
