/*
 * Feeds a RecyclerView of finished downloads grouped by parent ID, where each DownloadedBean row
 * shows a cover, a title and a 共N节 section count. addDownload merges an incoming TableDownload
 * into the group with the same parent ID, or starts a new group at the end, and then redraws. Row
 * clicks go to the listener set by setOnItemClickListener when one is set.
 */
package com.bradador.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.R;
import com.bradador.bean.DownloadedBean;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {
	private BitmapUtils bitmapUtils;
	private List<DownloadedBean> listDownloaded;
	// 上下文
	private Context mContext;

	public DownloadedAdapter(Context mContext) {
		this.mContext = mContext;
		bitmapUtils = new BitmapUtils(mContext);
		listDownloaded = new ArrayList<DownloadedBean>();
	}

	public void setDownloadedData(List<DownloadedBean> list) {
		// Keeps the caller's list by reference without notifying; addDownload later adds to this
		// same list.
		this.listDownloaded = list;
	}

	public void addDownload(TableDownload table) {
		for (DownloadedBean downloadedBean : listDownloaded) {
			// Stops at the first matching group, so a table joins at most one group, and the
			// return skips the new-group step below.
			if (table.getParentID() == downloadedBean.getParentID()) {
				downloadedBean.appendTableDownload(table);
				DownloadedAdapter.this.notifyDataSetChanged();
				return;
			}
		}
		// With no match, a new group is built from this table and placed last.
		DownloadedBean downloadedBean = new DownloadedBean(table);
		listDownloaded.add(downloadedBean);
		DownloadedAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return listDownloaded.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.bindData(listDownloaded.get(position));
		// A fresh listener is attached on each bind and, when clicked, reports the position
		// captured here together with the bean at that position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position, listDownloaded.get(position));
				}
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false applies the XML layout params and leaves
		// attaching the row to RecyclerView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_downloaded, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvNumber;
		private TextView tvTitle;
		private ImageView courseImage;

		public ViewHolder(View itemView) {
			super(itemView);
			courseImage = (ImageView) itemView.findViewById(R.id.course_image);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
		}

		public void bindData(DownloadedBean downloadedBean) {
			bitmapUtils.display(courseImage, downloadedBean.getImageUrl());
			tvTitle.setText(downloadedBean.getTitle());
			// %d needs an integral count; for example, 5 gives 共5节.
			tvNumber.setText(String.format("共%d节", downloadedBean.getNumbers()));
		}
	}

	/**
	 * Null until set; clicks are ignored while it is null.
	 */
	private OnDownloadItemClickListener mListener;

	public void setOnItemClickListener(OnDownloadItemClickListener listener) {
		this.mListener = listener;
	}

	public interface OnDownloadItemClickListener {
		void onItemClick(int position, DownloadedBean bean);
	}

}
