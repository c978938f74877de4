/*
 * Shows downloaded items in a vertical RecyclerView backed by DownloadedAdapter. loadData does
 * nothing, so rows appear only when a caller pushes data through setListData or
 * changeTableDownload. initViews must run before either call, since both use the adapter it
 * creates.
 */
package com.bradador.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.bradador.R;
import com.bradador.adapter.DownloadedAdapter;
import com.bradador.base.BasePage;
import com.bradador.bean.DownloadedBean;
import com.bradador.video.download.TableDownload;

import java.util.List;

public class DownloadedPage extends BasePage implements DownloadedAdapter.OnDownloadItemClickListener{
	
	public static final int INIT = 2;
	private RecyclerView listDownloaded;
	private DownloadedAdapter adapter;

	public DownloadedPage(Context ct) {
		super(ct, R.layout.page_downloaded);
	}

	@Override
	public void initViews() {
		listDownloaded = (RecyclerView) mView.findViewById(R.id.downloaded_list);
		listDownloaded.setLayoutManager(new LinearLayoutManager(ct,LinearLayoutManager.VERTICAL,false));
		adapter = new DownloadedAdapter(ct);
		listDownloaded.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
	}

	@Override
	public void loadData() {
	}
	
	/**
	 * 设置数据
	 * @param list
	 */
	public void setListData(List<DownloadedBean> list) {
		adapter.setDownloadedData(list);
		// The data is replaced and every row is redrawn; changeTableDownload leaves any refresh to
		// the adapter's addDownload.
		adapter.notifyDataSetChanged();
	}

	public void changeTableDownload(TableDownload table) {
		adapter.addDownload(table);
	}

	@Override
	public void onItemClick(int position, DownloadedBean data) {
		// A click only shows a short toast of the item's toString text.
		Toast.makeText(ct, data.toString(),Toast.LENGTH_SHORT).show();
	}
}
