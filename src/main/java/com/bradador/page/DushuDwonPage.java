/*
 * Wraps a ListView and its CommonDownloadAdapter for a download list, passing taps and long
 * presses to an OnItemClickListener set by the owner. loadData does nothing; data arrives through
 * setListData or setChangeListData. Both are ignored until initViews has created the adapter. Both
 * click paths pass the constant 2 together with the bean at the tapped position.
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

/**
 * 功能：下载列表界面的包装类,管理下载列表的ListView和其适配器管理类CommonDownloadAdapter
 */
public class DushuDwonPage extends BasePage {
	
	/**界面下载列表的ListView*/
	private ListView mListView;
	
	/**管理下载列表界面的适配器*/
	public CommonDownloadAdapter mAdapter;
	
	/**监听下载列表中点击的事件*/
	private OnItemClickListener mListener;
	
	public DushuDwonPage(Context ct) {
		super(ct, R.layout.page_down_layout);
	}
	
	@Override
	public void initViews() {
		mListView = (ListView) getView().findViewById(R.id.list_down);
		mAdapter = new CommonDownloadAdapter(ct);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A tap is dropped silently when no listener has been set.
				if (mListener != null && mAdapter != null) 
					mListener.onItemClick(2,mAdapter.getCommonDownloadBean(position));
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				if (mListener != null && mAdapter != null) 
					mListener.onLongItemClick(2,mAdapter.getCommonDownloadBean(position));
				// Returning true consumes the long press even if no listener received it, so no
				// ordinary item click follows.
				return true;
			}
		});
		
	}
	
	/**
	 * 设置下载界面的listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public void loadData() {
	}
	
	/**
	 * 设置数据
	 * @param list
	 */
	public void setListData(List<CommonDownloadBean> list) {
		if (mAdapter != null) {
			mAdapter.setListData(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setChangeListData(TableDownload table) {
		if (mAdapter != null) {
			// Unlike setListData, no notifyDataSetChanged is called here; any refresh is left to
			// changeDownloadTable.
			mAdapter.changeDownloadTable(table);
		}
	}
}
