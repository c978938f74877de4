/*
 * Shows a book's table of contents (chapters, each with nested sections) fetched from the server,
 * and lets the reader either jump to a section or switch into a download mode to pick sections and
 * save them offline. loadData fetches the index and parseMulu stores it in index_1 and installs
 * ListMuluAdapter; every click handler and the adapter then share the same IndexItem1 objects,
 * whose isSelected and isDownload flags carry the state between taps and redraws. The count field
 * tracks whether download mode is on. getContentFromServer saves each chosen section's content and
 * records a TableDownload row, or resets the section's flags if the download fails.
 */
package com.bradador.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity;
import com.bradador.DushuYueduActivity;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.DushuMuluBean;
import com.bradador.bean.UserBean;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.List;

public class DushuMuluPage extends BasePage {
	private String TAG = "DushuMuluPage";
	@ViewInject(R.id.zhangjie_total)
	private TextView zhangjie_total;

	@ViewInject(R.id.list)
	private ListView list;
	private ListMuluAdapter listMuluAdapter;
	@ViewInject(R.id.xiazai_tv)
	private TextView xiazai_tv;
	@ViewInject(R.id.mulu_xiazai_ll)
	private LinearLayout mulu_xiazai_ll;
	/**
	 * Chapter list from the last successful load; null until parseMulu runs, and the adapter, the
	 * select-all handler and getSelectedCourse all walk it.
	 */
	private List<DushuMuluBean.IndexItem> index_1;
	private Context mContext;
	/**
	 * Download-mode switch: 0 means normal reading mode, any other value means the section icons
	 * and the download bar are shown.
	 */
	private int count;
	/**
	 * Sections queued for download, rebuilt by getSelectedCourse; the download button acts on
	 * whatever it held at the last rebuild and then empties it.
	 */
	private ArrayList<DushuMuluBean.IndexItem1> selectedList;
	@ViewInject(R.id.xiazai_size_tv)
	private TextView xiazai_size_tv;
	@ViewInject(R.id.xiazai_quan_xuan)
	private TextView xiazai_quan_xuan;
	private String kc_id;
	/**
	 * Content of the section being read; its kc_id goes into download URLs and its zhang_id
	 * decides which chapter and section count as current.
	 */
	private DushuItemActivity.BookContent bookContent;
	DbUtils dbUtils;
	@ViewInject(R.id.download_cutoff_line)
	private View download_cutoff_line;
	@ViewInject(R.id.line_two)
	private View line_two;
	private boolean isDark;

	
	
	public DushuMuluPage(Context context,String kc_id,DushuItemActivity.BookContent bookContent) {
		super(context, R.layout.dushu_mulu_page);
		mContext = context;
		this.kc_id = kc_id;
		this.bookContent = bookContent;
		dbUtils = DbUtils.create(mContext);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		xiazai_tv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (listMuluAdapter == null) {// 目录还没拿到
					return;
				}
				// Entering download mode: the adapter redraws with section icons, and the list is
				// resized with a 40dp bottom margin while the download bar is visible.
				if (count == 0) {
					// 点击下载时，进入下载状态，去设置
					listMuluAdapter.isDownLoad(true);
					listMuluAdapter.notifyDataSetChanged();
					count++;
					xiazai_tv.setBackgroundResource(R.drawable.dushu_xiazai_back);
					setListViewHeightBasedOnChildren(list,
							CommonUtil.dip2px(ct, 40));
					setListViewHeightBasedOnChildren(list,
							CommonUtil.dip2px(ct, 40));
					mulu_xiazai_ll.setVisibility(View.VISIBLE);
				} else {
					// 点击下载时，推出下载
					listMuluAdapter.isDownLoad(false);
					listMuluAdapter.notifyDataSetChanged();
					count = 0;
					if(isDark){
						xiazai_tv.setBackgroundResource(R.drawable.download_dark);
					}else{
						xiazai_tv.setBackgroundResource(R.drawable.mulu_xiazai);
					}
					mulu_xiazai_ll.setVisibility(View.GONE);
					setListViewHeightBasedOnChildren(list, 0);
					setListViewHeightBasedOnChildren(list, 0);
				}
			}
		});
		xiazai_size_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing has been chosen yet, so the button does nothing.
				if (selectedList == null || selectedList.size() == 0) {
					return;
				}
				// Each section is requested separately and marked downloaded at once, so the
				// adapter shows it as done and blocks reselection; onFailure clears the marks
				// again if its request fails.
				for (DushuMuluBean.IndexItem1 indexItem1 : selectedList) {
					getContentFromServer(indexItem1.b_id);
					indexItem1.isDownload = true;
				}
				listMuluAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "正在下载..", Toast.LENGTH_SHORT).show();
				selectedList.clear();
				xiazai_size_tv.setText("下载");
				xiazai_quan_xuan.setText("全选");
			}
		});
		xiazai_quan_xuan.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The button's own label decides the direction, and each branch switches the label
				// to the other state.
				if ("全选".equals(xiazai_quan_xuan.getText().toString())) {
					// 下载的全选
					for (DushuMuluBean.IndexItem indexItem : index_1) {
						for (DushuMuluBean.IndexItem1 indexItem1 : indexItem.index_2) {
							indexItem1.isSelected = true;
						}
					}
					// getSelectedCourse skips sections already downloaded, so with 10 sections of
					// which 3 are saved, the download label shows 7.
					xiazai_size_tv.setText("下载(" + getSelectedCourse().size() + ")");
					xiazai_quan_xuan.setText("取消全选");
				} else {
					// 下载的取消
					for (DushuMuluBean.IndexItem indexItem : index_1) {
						for (DushuMuluBean.IndexItem1 indexItem1 : indexItem.index_2) {
							indexItem1.isSelected = false;
						}
					}
					xiazai_size_tv.setText("下载");
					xiazai_quan_xuan.setText("全选");
				}
				listMuluAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Rebuilds selectedList from scratch with sections that are selected but not yet downloaded,
	 * and returns that same list.
	 */
	private List getSelectedCourse() {
		selectedList = new ArrayList<DushuMuluBean.IndexItem1>();
		for (DushuMuluBean.IndexItem indexItem : index_1) {
			for (DushuMuluBean.IndexItem1 indexItem1 : indexItem.index_2) {
				if (indexItem1.isSelected && !indexItem1.isDownload) {
					selectedList.add(indexItem1);
				}
			}
		}
		return selectedList;
	}

	/**
	 * Fixes the ListView's height to the sum of all its rows plus dividers, so it shows every
	 * chapter without scrolling inside its parent; for example 3 rows of 100px with 2px dividers
	 * give 300 + 2*2 = 304px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int bottom) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is inflated fresh and measured with no constraints, so the sum reflects the
			// full natural height of every chapter and its sections.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The cast needs the layout params to be MarginLayoutParams, otherwise a
		// ClassCastException is thrown.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, bottom);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	

	@Override
	public void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getMulu(), DushuMuluBean.class,
				httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object data) {
						loadEnd();
						loadSucess = true;
						parseMulu((DushuMuluBean) data);
					}
					
					@Override
					public void LoadError() {
						super.LoadError();
						loadEnd();
					}
					
				});
	}

	/**
	 * Replaces the chapter list and the adapter; the heading counts top-level chapters, not
	 * sections.
	 */
	protected void parseMulu(DushuMuluBean bean) {
		zhangjie_total.setText("共" + bean.index_1.size() + "章");
		index_1 = bean.index_1;
		listMuluAdapter = new ListMuluAdapter();
		list.setAdapter(listMuluAdapter);
	}

	/**
	 * Index request for this page's kc_id, with Kc_types fixed at 2.
	 */
	private String getMulu() {
		return "http://api.example/getval_utf8?Action=getBookIndexs&Kc_id=" + kc_id 
				+ "&Kc_types=2";
	}


	//根据主题准备资源
	public void updateTheme(boolean isDark) {
		// Stored so the exit branch of the download toggle and later getView calls pick matching
		// drawables; only these three views change now, and list rows take the theme on their next
		// redraw.
		this.isDark = isDark;
		if(isDark){
			xiazai_tv.setBackgroundResource(R.drawable.download_dark);
			line_two.setBackgroundResource(R.drawable.line_dark);
			download_cutoff_line.setBackgroundResource(R.drawable.line_dark);
		}else{
			xiazai_tv.setBackgroundResource(R.drawable.mulu_xiazai);
			line_two.setBackgroundResource(R.drawable.my_center_line);
			download_cutoff_line.setBackgroundResource(R.drawable.my_center_line);
		}
	}

	public void getContentFromServer(final String b_id) {
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,getBook(b_id) , new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Error and not-purchased replies take the same path as an HTTP failure, passing a
				// null error and the raw reply as the message.
				if (!DushuItemActivity.isBook(result)) {// 出错、未购买的回答：同失败
					onFailure(null, result);
					return;
				}
				Gson gson = new Gson();
				DushuItemActivity.BookContent bookContent = gson.fromJson(result, DushuItemActivity.BookContent.class);
				// Content is stored under "<kc_id>_<b_id>", e.g. course 12 and section 345 give
				// "12_345".
				FileDownLoadManager.saveDushu(bookContent.kc_id + "_" + b_id, result);
				TableDownload tableDownload = new TableDownload();
				tableDownload.setVideoId(Integer.valueOf(b_id));
				tableDownload.setTitle(bookContent.title_2);
				// The parent id is the hash of "<kc_id>#2", so all sections of one course share
				// it; type and kc_types are both fixed at 2, the same Kc_types the index request
				// uses.
				tableDownload.setParent_id((bookContent.kc_id + "#" + 2).hashCode());
				tableDownload.setUrl(bookContent.content);
				tableDownload.setCourse_title(bookContent.kc_title);
				tableDownload.setCourse_url(DushuItemActivity.kc_image);
				tableDownload.setKc_id(bookContent.kc_id);
				tableDownload.setType(2);
				tableDownload.setKc_types(2);
				// A failed insert is only logged; the file stays saved and the section stays
				// marked as downloaded.
				try {
					dbUtils.save(tableDownload);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 没存下：这一节可以再选
				for (DushuMuluBean.IndexItem indexItem : index_1) {
					for (DushuMuluBean.IndexItem1 indexItem1 : indexItem.index_2) {
						if (indexItem1.b_id.equals(b_id)) {
							indexItem1.isDownload = false;
							indexItem1.isSelected = false;
						}
					}
				}
				listMuluAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String getBook(String b_id) {
		String url;
		// Logged-in users get Acode and uid appended to the request; otherwise only kc_id and b_id
		// are sent.
		if(UserInfoUtil.isLogin()){
			UserBean userBean = UserInfoUtil.getUser();
			url = "http://api.example/getval_utf8?Action=getBookContent&kc_id="+bookContent.kc_id+"&b_id="
					+ b_id + "&Acode=" + CommonUtil.getUserAcode(userBean) + "&uid="
					+ userBean.username;
		}else{
			url = "http://api.example/getval_utf8?Action=getBookContent&kc_id="+bookContent.kc_id+"&b_id=" + b_id;
		}
		return url;
	}
	/**
	 * Renders one row per chapter with its sections as nested sub-rows, reading their state from
	 * the shared IndexItem1 flags.
	 */
	class ListMuluAdapter extends BaseAdapter {
		private boolean isDownLoad;
		private boolean isQuan;
		private int count_list;
		private int gouxuan_count;

		public int getCount() {
			return index_1.size();
		}

		public Object getItem(int position) {
			return index_1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 是否进入下载状态
		 * 
		 * @param b
		 *            true为进入下载状态，false为退出下载状态
		 */
		public void isDownLoad(boolean b) {
			isDownLoad = b;
		}

		/**
		 * 全选与取消全选
		 * 
		 * @param b
		 *            true为全选，false为取消全选
		 */
		public void isQuanXuan(boolean b) {
			isQuan = b;
		}

		public int getZhangjieCount() {
			return count_list;
		}

		/**
		 * 设置勾选数量
		 */
		public void setGouxuan_count(int gouxuan_count) {
			this.gouxuan_count = gouxuan_count;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so no state carries
			// over between positions; in download mode the database is queried once per section on
			// every draw.
			View view = View.inflate(ct, R.layout.dushu_zhangjie_item, null);
			final TextView zhangjie_title = (TextView) view
					.findViewById(R.id.zhangjie_title);
			zhangjie_title.setText(index_1.get(position).title_1);
			// The chapter whose zhang_id matches the section being read gets the highlight colour.
			if(bookContent.zhang_id.equals(index_1.get(position).zhang_id)){
				zhangjie_title.setTextColor(Color.parseColor("#5BB85E"));
			}else{
				zhangjie_title.setTextColor(Color.parseColor("#918F8E"));
			}
			View cut_line = view.findViewById(R.id.cut_line);
			if(isDark){
				cut_line.setBackgroundResource(R.drawable.line_dark);
			}else{
				cut_line.setBackgroundColor(Color.parseColor("#DFDBD8"));
			}
			LinearLayout mulu_item_ll = (LinearLayout) view
					.findViewById(R.id.mulu_item_ll);
			final List<DushuMuluBean.IndexItem1> index_2 = index_1.get(position).index_2;
			count_list += index_1.size();

			for (int j = 0; j < index_2.size(); j++) {
				final DushuMuluBean.IndexItem1 indexItem1 = index_2.get(j);
				View view1 = View.inflate(ct, R.layout.dushu_zhangjie_yi_zhang,
						null);
				RelativeLayout zhangjie_rl = (RelativeLayout) view1
						.findViewById(R.id.zhangjie_rl);
				final TextView zhangjie_item = (TextView) view1
						.findViewById(R.id.zhangjie_item);
				final ImageView is_xiazai_btn = (ImageView) view1
						.findViewById(R.id.is_xiazai_btn);
				View item_cut_line = view1.findViewById(R.id.item_cut_line);
				if(isDark){
					item_cut_line.setBackgroundResource(R.drawable.line_dark);
				}else{
					item_cut_line.setBackgroundColor(Color.parseColor("#DFDBD8"));
				}
				zhangjie_rl.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// In normal mode a tap loads the section in the hosting activity and
						// closes the popup, which needs ct to be a DushuYueduActivity.
						if (!isDownLoad) {
							if(bookContent.zhang_id.equals(indexItem1.b_id)){
								Toast.makeText(ct, "当前已经在该章，无法跳转", 3000).show();
							}else{
								((DushuYueduActivity)ct).loadCurrentBook(indexItem1.b_id, null);
								((DushuYueduActivity)ct).getItemPop().dismiss();
							}
						} else {
							// Selecting for download needs a logged-in user; otherwise the login
							// screen opens and nothing is selected.
							if (!UserInfoUtil.isLogin()) {
								ct.startActivity(new Intent(ct,
										LoginUserActivity.class));
								return;
							}
							DbUtils db = DbUtils.create(mContext);
							TableDownload tableDownload = null;
							try {
								tableDownload = db.findFirst(Selector
										.from(TableDownload.class)
										.where("id", "=", indexItem1.b_id));
							} catch (DbException e) {
								e.printStackTrace();
							}
							// Either a TableDownload row whose id equals b_id or the in-memory
							// flag counts as already queued.
							if (tableDownload != null || indexItem1.isDownload) {
								Toast.makeText(mContext, "已在下载队列", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								// Toggles the choice, redraws, and recounts through
								// getSelectedCourse, which also refreshes selectedList for the
								// download button.
								indexItem1.isSelected = !indexItem1.isSelected;
								notifyDataSetChanged();
								xiazai_size_tv.setText("下载("+getSelectedCourse().size() +")");
							}
							
						}
					}
				});
				if (isDownLoad) {
					is_xiazai_btn.setVisibility(View.VISIBLE);
					DbUtils db = DbUtils.create(mContext);
					TableDownload tableDownload = null;
					try {
						tableDownload = db.findFirst(Selector
								.from(TableDownload.class)
								.where("id", "=", indexItem1.b_id));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// A stored row sets the flag as well, so later taps and getSelectedCourse skip
					// this section.
					if (tableDownload != null || indexItem1.isDownload) {
						indexItem1.isDownload = true;
						is_xiazai_btn
								.setImageResource(R.drawable.fix_selected);
					} else {
						if (indexItem1.isSelected) {
							is_xiazai_btn
									.setImageResource(R.drawable.ic_item_select);
						} else {
							is_xiazai_btn
									.setImageResource(R.drawable.ic_item_unselect);
						}
					}
				} else {
					is_xiazai_btn.setVisibility(View.GONE);
				}
				zhangjie_item.setText(indexItem1.title_2);
				mulu_item_ll.addView(view1);
			}
			return view;
		}
	}
	
}
