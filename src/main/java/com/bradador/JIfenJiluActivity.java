/*
 * Shows a paged record of coin, point or knowledge income and spending for the current user; the
 * intent action picks which one. initData maps the action to a heading, builds the adapter around
 * an empty courseItems and calls loadJifen. getUrl builds each request from the heading text, the
 * stored user and pageIndex. onRefresh and onLoadMore come from the XListView listener. They
 * refill or extend courseItems and need jifenJilu from an earlier success. A failed first load
 * shows a panel that retries when tapped.
 */
package com.bradador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录，学币记录，学识记录
 */
public class JIfenJiluActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Starts as the intent action and is then replaced by a server action name in initData. getUrl
	 * picks the endpoint from the heading instead.
	 */
	private String action;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.lv_course_detail)
	private XListView listView;
	private JifenJilu jifenJilu;
	private UserBean userBean;
	private CourseDetailAdapter courseDetailAdapter;
	/**
	 * Next page to request. It stays at the default 0 until the first success sets it to 2, so the
	 * first loadJifen sends page=0.
	 */
	private int pageIndex;
	List<JifenJilu.JIfenItem> courseItems;
	/**
	 * Holds pageIndex during a refresh so that a failure can restore it.
	 */
	private int savedPageIndex;

	@Override
	public void initViews() {
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_jifen_jilu_layout);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		action = getIntent().getAction();
		// The action must be non-null because equals is called on it. An action outside these
		// three leaves both the heading and the action unchanged.
		if (action.equals("xuebi_action")) {
			title_tv.setText("学币收支记录");
			action = "getXuebiRecords";
		} else if (action.equals("jifen_action")) {
			title_tv.setText("积分收支记录");
			action = "getJifenRecords";

		} else if (action.equals("xueshi_action")) {
			title_tv.setText("学识收支记录");
			action = "getXueshiRecords";
		}
		// The adapter is built once around courseItems. Every later load changes this list in
		// place and then notifies the adapter.
		courseItems = new ArrayList<JifenJilu.JIfenItem>();
		courseDetailAdapter = new CourseDetailAdapter(JIfenJiluActivity.this, courseItems);
		listView.setAdapter(courseDetailAdapter);
		loadJifen();

	}

	private void loadJifen() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getUrl(action), JifenJilu.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object result) {
				// This is set before the null check, so even a null answer moves the next page to
				// 2.
				pageIndex = 2;
				jifenJilu = (JifenJilu) result;
				progressBar1.setVisibility(View.INVISIBLE);
				if(jifenJilu == null){
					Toast.makeText(JIfenJiluActivity.this, "请求失败", 3000).show();
					listView.setVisibility(View.INVISIBLE);
					return;
				}
				List<JifenJilu.JIfenItem> data = jifenJilu.list;
				if (data == null || data.size() == 0) {
					listView.setVisibility(View.INVISIBLE);
					Toast.makeText(JIfenJiluActivity.this, "当前没有数据", 3000).show();
					return;
				}
				//如果有数据的话将进行加载刷新
				listView.setVisibility(View.VISIBLE);
				// On the first load, and on retries from the error panel, courseItems is still
				// empty, so appending gives exactly this page.
				courseItems.addAll(data);
				courseDetailAdapter.notifyDataSetChanged();
				listView.setIdLoadMore(jifenJilu.page_all, jifenJilu.page_now);
			}

			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				// Tapping the panel hides it, shows the spinner and runs loadJifen again.
				error_data_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadJifen();
					}
				});

			}

			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}

		});

	}

	/**
	 * The action argument is not read here. The endpoint follows the heading, and any heading
	 * other than the first two falls to getXueshiRecords. The user is read again on each call. For
	 * example, with the points heading and pageIndex 3 the URL ends in
	 * Action=getJifenRecords&Acode=…&uid=…&page=3.
	 */
	private String getUrl(String action) {
		userBean = UserInfoUtil.getUser();
		String type = title_tv.getText().toString();
		if (type.equals("学币收支记录")) {
			return "http://api.platform.example/getval_utf8?Action=getXuebiRecords&Acode="
					+ CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&page=" + pageIndex;
		} else if (type.equals("积分收支记录")) {
			return "http://api.platform.example/getval_utf8?Action=getJifenRecords&Acode="
					+ CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&page=" + pageIndex;
		} else {
			return "http://api.platform.example/getval_utf8?Action=getXueshiRecords&Acode="
					+ CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&page=" + pageIndex;

		}
	}

	/**
	 * The shape sendGet fills from the response. page_all is the page count that onLoadMore
	 * checks, page_now is the page returned, and list holds that page's records.
	 */
	class JifenJilu {
		public int page_all;
		public int page_now;
		public List<JIfenItem> list;

		/**
		 * One record. The adapter shows title, addtime, and shouzhi followed by money.
		 */
		public class JIfenItem {
			public String title;
			public String addtime;
			public String shouzhi;
			public String money;
		}

	}

	@Override
	public void onRefresh() {
		savedPageIndex = pageIndex;
		// The refresh asks for page 1 again and keeps the old index in case it fails.
		pageIndex = 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getUrl(action), JifenJilu.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object result) {
				// An answer without records counts as a failed refresh, so the old rows and the
				// saved page stay as they were.
				if (result == null || ((JifenJilu) result).list == null) {// 没有解析出记录：按刷新失败处理
					LoadError();
					return;
				}
				jifenJilu = (JifenJilu) result;
				// Clearing and refilling the list keeps the adapter's reference valid.
				courseItems.clear();
				courseItems.addAll(jifenJilu.list);
				courseDetailAdapter.notifyDataSetChanged();
				// Page 1 is in, so the next load-more asks for page 2.
				pageIndex = 2;
				listView.stopRefresh();
				listView.setIdLoadMore(jifenJilu.page_all, jifenJilu.page_now);
			}

			@Override
			public void LoadError() {
				super.LoadError();
				Toast.makeText(JIfenJiluActivity.this, "刷新失败", 3000).show();
				pageIndex = savedPageIndex;
				listView.stopRefresh();

			}

			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});

	}

	@Override
	public void onLoadMore() {
		// This uses jifenJilu from an earlier success. With page_all 2, load-more fetches page 2
		// and then this check stops it at 3.
		if (pageIndex > jifenJilu.page_all) {
			Toast.makeText(JIfenJiluActivity.this, "没有更多记录", 3000).show();
			listView.stopLoadMore();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.sendGet(this, getUrl(action), JifenJilu.class, httpUtils.new HttpCallBack() {

				@Override
				public void LoadSuccess(Object result) {
					if (result == null || ((JifenJilu) result).list == null) {// 没有解析出记录：按加载失败处理
						LoadError();
						return;
					}
					jifenJilu = (JifenJilu) result;
					courseItems.addAll(jifenJilu.list);
					courseDetailAdapter.notifyDataSetChanged();
					// Only a success moves the page forward, so a failed pull retries the same
					// page.
					pageIndex++;
					listView.stopLoadMore();
					listView.setIdLoadMore(jifenJilu.page_all, jifenJilu.page_now);
				}

				@Override
				public void LoadError() {
					super.LoadError();
					Toast.makeText(JIfenJiluActivity.this, "加载失败", 3000).show();
					listView.stopLoadMore();
				}

				@Override
				public boolean isLoadErrorDialog() {
					return false;
				}
			});
		}
	}

	/**
	 * Draws one record per row from the list the activity shares with it.
	 */
	class CourseDetailAdapter extends BaseAdapter {

		private List<JifenJilu.JIfenItem> courseItems;
		private Context context;

		public CourseDetailAdapter(Context context, List<JifenJilu.JIfenItem> courseItems) {
			this.courseItems = courseItems;
			this.context = context;
		}

		@Override
		public int getCount() {
			return courseItems.size();
		}

		@Override
		public Object getItem(int position) {
			return courseItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JifenJilu.JIfenItem item = courseItems.get(position);
			// A new row is inflated on every call, so convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.jifen_item_layout, null);
			TextView tv_item_title = (TextView) convertView.findViewById(R.id.jifen_title);
			tv_item_title.setText(item.title);
			TextView jifen_time = (TextView) convertView.findViewById(R.id.jifen_time);
			jifen_time.setText(item.addtime);
			TextView jifen_total = (TextView) convertView.findViewById(R.id.jifen_total);
			// These are joined by string concatenation, so a null shouzhi or money appears as the
			// text "null".
			jifen_total.setText(item.shouzhi + item.money);
			return convertView;
		}

	}
}
