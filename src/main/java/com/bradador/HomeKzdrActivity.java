/*
 * Shows a paged list of topic images for the category given by the "type" intent extra, and opens
 * HomeKZQSActivity when an image is tapped. initViews reads the type, sets the heading and calls
 * loadData, which fetches page 1 and builds MyAdapter around the server's list. onRefresh and
 * onLoadMore come from the XListView listener. They reuse the list and adapter that loadData
 * created, and pageIndex decides which page each request asks for. A failed first load shows a
 * panel that retries when tapped.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ZtBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;

import java.util.List;

/**
 * 考证达人页
 */
public class HomeKzdrActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private LinearLayout error_data_ll;
	private ProgressBar progressBar;
	private TextView title;
	/**
	 * Category from the "type" intent extra, or 0 when it is absent. It picks the heading, goes
	 * into every request URL and is passed on to the detail screen.
	 */
	private int type;
	private XListView mListView;
	/**
	 * Rows on screen. The same object is handed to MyAdapter, so onRefresh and onLoadMore change
	 * it in place and then notify the adapter.
	 */
	private List<ZtBean.ZtItem> list;
	/**
	 * Page the next request asks for. It is set to 2 once page 1 arrives and raised by one for
	 * each further page, so it stays one ahead of the last page received.
	 */
	private int pageIndex = 1;
	private MyAdapter mAdapter;
	private TextView back;
	ZtBean ztBean;
	/**
	 * Holds pageIndex while a refresh is in flight, so a failed refresh can put it back.
	 */
	private int savedPageIndex;

	@Override
	public void setContentView() {
		setContentView(R.layout.home_kzdr);
	}

	@Override
	public void initData() {

	}

	private void initTitle() {
		// Types 1 to 4 each get a fixed heading; any other value, including the default 0, leaves
		// the text from the layout.
		switch (type) {
		case 1:
			title.setText("考证达人");
			break;
		case 2:
			title.setText("职场精英");
			break;
		case 3:
			title.setText("企业培训");
			break;
		case 4:
			title.setText("生活易趣");
			break;

		default:
			break;
		}

	}

	// Action=GetZT&types=1&page=1
	private String getZtKzdrUrl(int type) {
		// pageIndex is read at call time, so callers set the page first; for example, type 2 with
		// pageIndex 3 gives types=2&page=3.
		return "http://api.platform.example/getval_utf8?Action=GetZT" + "&types="
				+ type + "&page=" + pageIndex;
	}

	@Override
	public void onRefresh() {
		// The refresh asks for page 1 and keeps the old index for a rollback.
		savedPageIndex = pageIndex;
		pageIndex = 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(HomeKzdrActivity.this, getZtKzdrUrl(type),
				ZtBean.class, httpUtils.new HttpCallBack() {

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadSuccess(Object result) {
						if (result == null) {
							// an empty answer, as in loadData: the refresh failed
							LoadError();
							return;
						}
						// Page 1 is in, so the next load-more asks for page 2.
						pageIndex = 2;
						ztBean = (ZtBean) result;
						List<ZtBean.ZtItem> data = ztBean.list;
						// Clearing and refilling the shared list, rather than replacing it, keeps
						// MyAdapter pointing at the rows it draws.
						list.clear();
						list.addAll(data);
						mAdapter.notifyDataSetChanged();
						mListView.stopRefresh();
						mListView.setIdLoadMore(ztBean.page_all,
								ztBean.page_now);

					}

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(HomeKzdrActivity.this, "刷新失败", 3000)
								.show();
						// Restoring the saved index means a later load-more asks for the same page
						// it would have asked for before the refresh.
						pageIndex = savedPageIndex;
						mListView.stopRefresh();
					}

				});

	}

	@Override
	public void initViews() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(this);
		title = (TextView) findViewById(R.id.back);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		error_data_ll = (LinearLayout) findViewById(R.id.error_data_ll);

		mListView.setPullLoadEnable(true);
		// The type must be read before initTitle and loadData, because both of them use it.
		type = getIntent().getIntExtra("type", 0);
		initTitle();

		// The spinner stays up and the list stays hidden until the first answer arrives.
		progressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		loadData();

	}

	/**
	 * Runs for the first load and for retries from the error panel. Rows from the server build
	 * MyAdapter. A null answer or an empty list leaves the list hidden, and a failed request shows
	 * error_data_ll.
	 */
	private void loadData() {
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.sendGet(this, getZtKzdrUrl(type), ZtBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadSuccess(Object result) {
						progressBar.setVisibility(View.GONE);
						// This is set before the null check, so even a null answer moves the next
						// page to 2.
						pageIndex =2;
						ztBean = (ZtBean) result;
						if (ztBean == null) {
							mListView.setVisibility(View.INVISIBLE);
							Toast.makeText(HomeKzdrActivity.this, "请求失败",
									3 * 1000).show();
							return;
						}
						// ztBean, list and mAdapter are created here. onRefresh and onLoadMore use
						// them without creating them, so they assume this step ran with rows.
						list = ztBean.list;
						if (list.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
							mAdapter = new MyAdapter(HomeKzdrActivity.this,
									list);
							mListView.setAdapter(mAdapter);
							mListView.setIdLoadMore(ztBean.page_all,
									ztBean.page_now);
						} else {
							mListView.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void LoadError() {
						super.LoadError();
						progressBar.setVisibility(View.GONE);
						mListView.setVisibility(View.INVISIBLE);
						error_data_ll.setVisibility(View.VISIBLE);
						// Tapping the panel hides it, shows the spinner and runs loadData again,
						// which can end up here once more on another failure.
						error_data_ll.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								error_data_ll.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								loadData();

							}
						});
					}

				});

	}

	
	@Override
	public void onLoadMore() {
		// pageIndex is one past the last page loaded. With page_all 3, load-more fetches pages 2
		// and 3 and this check stops it at 4. ztBean comes from an earlier successful load.
		if(pageIndex>ztBean.page_all){
			Toast.makeText(HomeKzdrActivity.this, "没有更多数据", 3000).show();
			mListView.stopLoadMore();
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(HomeKzdrActivity.this, getZtKzdrUrl(type),
				ZtBean.class, httpUtils.new HttpCallBack() {

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadSuccess(Object result) {
						if (result == null) {
							// an empty answer, as in loadData: the load failed
							LoadError();
							return;
						}
						ztBean = (ZtBean) result;
						List<ZtBean.ZtItem> data = ztBean.list;
						// New rows are appended to the shared list, so earlier pages stay visible.
						list.addAll(data);
						mAdapter.notifyDataSetChanged();
						mListView.stopLoadMore();
						// The page is raised only on success, so after a failure the next pull
						// asks for the same page again.
						pageIndex++;
						mListView.setIdLoadMore(ztBean.page_all,
								ztBean.page_now);

					}

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(HomeKzdrActivity.this, "加载失败", 3000)
								.show();
						mListView.stopLoadMore();
					}

				});


	}

	/**
	 * Shows one image per item and opens HomeKZQSActivity for the tapped one. Its list is the same
	 * object the activity holds, so the activity's changes appear once notifyDataSetChanged is
	 * called.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<ZtBean.ZtItem> list;

		public MyAdapter(Context context, List<ZtBean.ZtItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_kzqs_item, null);
			ZtBean.ZtItem item = list.get(position);
			ImageView iv_home_kzqs_item = (ImageView) convertView
					.findViewById(R.id.iv_home_kzqs_item);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// The picture for item.imgURL is loaded through the shared BitmapUtils from
			// BitmapHelp.
			bitmapUtils.display(iv_home_kzqs_item, item.imgURL);
			iv_home_kzqs_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeKzdrActivity.this,
							HomeKZQSActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen gets the same type plus the tapped item under
					// item_click_zt; position is final so that the listener can read it.
					bundle.putInt("type", type);
					bundle.putSerializable("item_click_zt", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

			return convertView;
		}

	}

	

}
