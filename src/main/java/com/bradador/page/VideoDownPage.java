/*
 * Shows download records in a list and passes taps and long presses on to one listener, together
 * with the record at that row. The list data comes from outside through setListData or
 * setChangeListData, which do nothing until initViews has created the adapter; loadData fetches
 * nothing.
 */
package com.bradador.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradador.R;
import com.bradador.adapter.CommonDownloadAdapter;
import com.bradador.base.BasePage;
import com.bradador.bean.CommonDownloadBean;
import com.bradador.video.download.TableDownload;

import java.util.List;

public class VideoDownPage extends BasePage {
	private ListView mListView;

	private OnItemClickListener mListener;

	public CommonDownloadAdapter mAdapter;

	public VideoDownPage(Context context) {
		super(context, R.layout.page_down_layout);
	}

	@Override
	public void initViews() {
		mListView = (ListView) getView().findViewById(R.id.list_down);
		mAdapter = new CommonDownloadAdapter(ct);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if (mListener != null && mAdapter != null) {
					// The first argument is always 0 here; the record is looked up from the
					// adapter by row.
					mListener.onItemClick(0, mAdapter.getCommonDownloadBean(pos));
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				if (mListener != null && mAdapter != null) {
					mListener.onLongItemClick(0, mAdapter.getCommonDownloadBean(pos));
				}
				// Returning true consumes the long press, so the normal click handler does not
				// also fire for it.
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void loadData() {
	}
	
	/**
	 *  刷新缓存列表数据，触发刷新ui
	 
	 */
	public void setListData(List<CommonDownloadBean> list) {
		if (mAdapter != null) {
			mAdapter.setListData(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 *  按下载记录更新缓存列表数据
	 */
	public void setChangeListData(TableDownload table) {
		if (mAdapter != null) {
			// Passes one download table to the adapter; no notify call is made here, so any redraw
			// is left to the adapter.
			mAdapter.changeDownloadTable(table);
		}
	}
}
