/*
 * Builds the download list for one course, whose id comes in the kc_id extra. The names of the
 * entries in the voice directory are taken as course ids and passed to DownloadService to get a
 * DownloadManager. The kc_id entry in that manager's map becomes the adapter's data. Nothing is
 * set up when the directory is missing or has no entries.
 */
package com.bradador;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.utils.FileUtils;
import com.bradador.voice.DownloadInfo;
import com.bradador.voice.DownloadManager;
import com.bradador.voice.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载列表页面，显示某个课程的下载项
 */
public class ItemDownActivity extends BaseActivity {

	// 全部暂停
	@ViewInject(R.id.all_zantin)
	private TextView all_zantin;
	@ViewInject(R.id.list_dwon_item)
	private ListView list_dwon_item;

	private DownloadManager downloadManager;
	private List<String> idsList;
	/**
	 * Maps each course id to its download entries, as returned by downloadManager.getMap().
	 */
	Map<String, List<DownloadInfo>> map;
	private List<DownloadInfo> downloadInfos;
	private String kc_id;
	private ListItemAdapter listItemAdapter;

	@Override
	public void initViews() {
		all_zantin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_down_item);
		// Injection runs after the layout is set, so the @ViewInject ids are looked up in that
		// layout.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		kc_id = getIntent().getStringExtra("kc_id");
		File voiceDir = FileUtils.getVoiceDir();
		if (voiceDir == null || !voiceDir.exists()) {
			return;
		}
		File[] list = voiceDir.listFiles();
		if (list.length > 0) {
			idsList = new ArrayList<String>();
			// The loop runs one step past the last file. The earlier steps collect the names, and
			// the extra step, with idsList complete, builds the manager and the adapter.
			for (int i = 0; i < list.length + 1; i++) {
				//遍历所有的课程编号
				if (i < list.length) {
					idsList.add(list[i].getName());
				} else {
					downloadManager = DownloadService
							.getDownloadManager(ItemDownActivity.this, idsList);
					map = downloadManager.getMap();
					// By the Map contract this is null when kc_id has no entry.
					downloadInfos = map.get(kc_id);
					listItemAdapter = new ListItemAdapter();
					list_dwon_item.setAdapter(listItemAdapter);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 下载列表的adapter
	 */
	class ListItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the number of kc_id entries found in initData.
			return downloadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}
}
