/*
 * Shows a book's table of contents as chapters, each holding its sections, and lets the user pick
 * sections and download them for offline reading. initData fetches the index for kc_id, and
 * parseMulu stores it in index_1 and attaches ListMuluAdapter. The adapter, the two bottom buttons
 * and the download callbacks all read and change the isSelected and isDownload flags on the shared
 * IndexItem1 objects, then call notifyDataSetChanged to redraw. A section counts as downloaded
 * when its isDownload flag is set or a TableDownload row matching its b_id exists. Each successful
 * download saves the content through FileDownLoadManager and stores a TableDownload row.
 */
package com.bradador;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity.BookContent;
import com.bradador.base.BaseActivity;
import com.bradador.bean.DushuMuluBean;
import com.bradador.bean.DushuMuluBean.IndexItem;
import com.bradador.bean.DushuMuluBean.IndexItem1;
import com.bradador.bean.UserBean;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DushuHuancunActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.mulu_xiazai_ll)
	private LinearLayout mulu_xiazai_ll;
	@ViewInject(R.id.download_cutoff_line)
	private View download_cutoff_line;
	@ViewInject(R.id.xiazai_quan_xuan)
	private TextView xiazai_quan_xuan;
	@ViewInject(R.id.xiazai_size_tv)
	private TextView xiazai_size_tv;
	@ViewInject(R.id.line_two)
	private View line_two;
	/**
	 * Starts as an empty list so the adapter's getCount returns 0 before the index arrives;
	 * parseMulu then replaces it with the server's chapters.
	 */
	private List<IndexItem> index_1;
	private ListMuluAdapter listMuluAdapter;
	private String kc_id;
	/**
	 * Rebuilt by getSelectedCourse on every count update; the download button works from whatever
	 * this list last held.
	 */
	private ArrayList<IndexItem1> selectedList;
	private BookContent bookContent;
	DbUtils dbUtils;

	@Override
	public void initViews() {
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept for the download success callback, which saves TableDownload rows through it.
		dbUtils = DbUtils.create(this);

		index_1 = new ArrayList<IndexItem>();
		listMuluAdapter = new ListMuluAdapter();
		listMuluAdapter.isDownLoad(true);
		setListViewHeightBasedOnChildren(list, CommonUtil.dip2px(this, 40.0F));// 更改listview高度
		setListViewHeightBasedOnChildren(list, CommonUtil.dip2px(this, 40.0F));
		mulu_xiazai_ll.setVisibility(View.VISIBLE);
		// Starts one request per selected section and sets isDownload at once, so getView draws
		// the section as downloaded and a row tap refuses to select it again while the request
		// runs; a failed request clears the flag. Clearing selectedList makes a second tap return
		// early until new sections are picked.
		xiazai_size_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (selectedList == null || selectedList.size() == 0) {
					return;
				}
				Iterator<IndexItem1> iterator = selectedList.iterator();
				while (iterator.hasNext()) {
					IndexItem1 indexItem1 = iterator.next();
					getContentFromServer(indexItem1.b_id);
					indexItem1.isDownload = true;
				}
				listMuluAdapter.notifyDataSetChanged();
				Toast.makeText(DushuHuancunActivity.this, "正在下载..", Toast.LENGTH_SHORT).show();
				selectedList.clear();
				xiazai_size_tv.setText("下载");
				xiazai_quan_xuan.setText("全选");

			}
		});
		// Chooses the branch by the label's current text, so the label doubles as the select-all
		// state. Downloaded sections are marked selected too, but getSelectedCourse skips them:
		// with three sections of which one is downloaded, the button shows a count of 2.
		xiazai_quan_xuan.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if ("全选".equals(xiazai_quan_xuan.getText().toString())) {
					Iterator<IndexItem> iterator = index_1.iterator();
					while (iterator.hasNext()) {
						IndexItem indexItem = iterator.next();
						List<IndexItem1> index_2 = indexItem.index_2;
						Iterator<IndexItem1> iterator1 = index_2.iterator();
						while (iterator1.hasNext()) {
							IndexItem1 indexItem1 = iterator1.next();
							indexItem1.isSelected = true;
						}
					}

					xiazai_size_tv.setText("下载("+getSelectedCourse().size()+")");
					xiazai_quan_xuan.setText("取消全选");

				} else {
					Iterator<IndexItem> iterator = index_1.iterator();
					while (iterator.hasNext()) {
						IndexItem indexItem = iterator.next();
						List<IndexItem1> index_2 = indexItem.index_2;
						Iterator<IndexItem1> iterator1 = index_2.iterator();
						while (iterator1.hasNext()) {
							IndexItem1 indexItem1 = iterator1.next();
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
	 * Collects every section that is selected and not yet downloaded into a new selectedList,
	 * stores it in the field and returns it; callers use its size for the button label.
	 */
	private List getSelectedCourse() {
		selectedList = new ArrayList<IndexItem1>();
		Iterator<IndexItem> iterator = index_1.iterator();
		while (iterator.hasNext()) {
			IndexItem indexItem = iterator.next();
			List<IndexItem1> index_2 = indexItem.index_2;
			Iterator<IndexItem1> iterator_1 = index_2.iterator();
			while (iterator_1.hasNext()) {
				IndexItem1 indexItem1 = iterator_1.next();
				if (indexItem1.isSelected && !indexItem1.isDownload ) {
					selectedList.add(indexItem1);
				}
			}
		}
		return selectedList;
	}

	/**
	 * Sizes the ListView to show every row at once by measuring each row with unspecified specs,
	 * summing the heights and adding one divider per gap: three rows of 100px with a 2px divider
	 * give 300 + 2 × 2 = 304. Returns unchanged when no adapter is set, and the layout params must
	 * be MarginLayoutParams for the cast to work.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int bottom) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		((MarginLayoutParams) params).setMargins(0, 0, 0, bottom);
		listView.setLayoutParams(params);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_dushu_huancun);

		// Fills the @ViewInject fields, so it has to run after the layout is set and before
		// initViews touches those views.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// The same kc_id string is used in both the index URL and every content URL.
		kc_id = getIntent().getStringExtra("kc_id");
		com.bradador.utils.HttpUtils httpUtils = new com.bradador.utils.HttpUtils();
		// The adapter is attached only in the success callback; after LoadError the list stays
		// without an adapter and shows nothing.
		httpUtils.sendGet(DushuHuancunActivity.this, getMulu(),
				DushuMuluBean.class, httpUtils.new HttpCallBack() {
					public void LoadSuccess(Object result) {
						parseMulu((DushuMuluBean) result);

					};

					@Override
					public void LoadError() {
						super.LoadError();
					}
				});
	}

	/**
	 * index_1 is replaced before setAdapter, so the adapter's first getCount already sees the full
	 * index.
	 */
	protected void parseMulu(DushuMuluBean result) {
		index_1 = result.index_1;
		list.setAdapter(listMuluAdapter);

	}

	private String getMulu() {
		return "http://api.bookplatform.example/getval_utf8?Action=getBookIndexs&Kc_id="
				+ kc_id + "&Kc_types=2";

	}

	/**
	 * Logged-in users also send their Acode and username as uid; otherwise the URL carries only
	 * kc_id and b_id.
	 */
	private String getBook(String b_id) {
		String url = "";
		if (UserInfoUtil.isLogin()) {
			UserBean user = UserInfoUtil.getUser();
			url = "http://api.bookplatform.example/getval_utf8?Action=getBookContent&kc_id="
					+ kc_id + "&b_id=" + b_id+"&Acode="+ CommonUtil.getUserAcode(user)+ "&uid=" + user.username;
		}else{
		 url = "http://api.bookplatform.example/getval_utf8?Action=getBookContent&kc_id="
				+ kc_id + "&b_id=" + b_id;
		}

		return url ;
	}
	/**
	 * Fetches one section's content. Both callbacks find the section by comparing b_id across all
	 * chapters, so every section sharing that b_id is updated.
	 */
	public void getContentFromServer(final String b_id) {
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpMethod.GET, getBook(b_id),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// 没存下：这一节可以再选
						for (IndexItem indexItem : index_1) {
							for (IndexItem1 indexItem1 : indexItem.index_2) {
								if (indexItem1.b_id.equals(b_id)) {
									indexItem1.isDownload = false;
									indexItem1.isSelected = false;
								}
							}
						}
						listMuluAdapter.notifyDataSetChanged();
						Toast.makeText(DushuHuancunActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply that isBook rejects is handled exactly like a network failure.
						if (!DushuItemActivity.isBook(result)) {// 出错、未购买的回答：同失败
							onFailure(null, result);
							return;
						}
						Gson gson = new Gson();
						BookContent bookContent = gson.fromJson(result, BookContent.class);
						// The content is stored under a key of kc_id, an underscore, then b_id.
						FileDownLoadManager.saveDushu(bookContent.kc_id + "_" + b_id, result);
						TableDownload download = new TableDownload();
						// Integer.valueOf needs b_id to be a decimal integer string, otherwise it
						// throws NumberFormatException.
						download.setVideoId(Integer.valueOf(b_id));
						download.setTitle(bookContent.title_2);
						// Every section of one course gets the same parent id, the hash code of
						// kc_id followed by "#2", which groups them under that course.
						download.setParent_id((bookContent.kc_id + "#" + 2).hashCode());
						download.setUrl(bookContent.content);
						download.setCourse_title(bookContent.kc_title);
						download.setCourse_url(DushuItemActivity.kc_image);
						download.setKc_id(bookContent.kc_id);
						download.setType(2);
						download.setKc_types(2);
						// A DbException is only printed; the content is already saved, and the
						// section still shows as downloaded for this session because its
						// isDownload flag stays set.
						try {
							dbUtils.save(download);
						} catch (DbException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * One row per chapter; each row inflates and holds all of that chapter's sections.
	 */
	class ListMuluAdapter extends BaseAdapter {
		private boolean isDownLoad = true;

		@Override
		public int getCount() {
			return index_1.size();
		}

		@Override
		public Object getItem(int position) {
			return index_1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses whether rows show the selection icon; initViews turns it on.
		 */
		public void isDownLoad(boolean isDownLoad) {
			this.isDownLoad = isDownLoad;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 章节
			View view = View.inflate(DushuHuancunActivity.this, R.layout.dushu_zhangjie_item, null);
			TextView zhangjie_title = (TextView) view.findViewById(R.id.zhangjie_title);
			zhangjie_title.setText(index_1.get(position).title_1);

			LinearLayout mulu_item_ll = (LinearLayout) view.findViewById(R.id.mulu_item_ll);

			// 节

			final List<IndexItem1> index_2 = index_1.get(position).index_2;

			for (int j = 0; j < index_2.size(); j++) {
				final IndexItem1 indexItem1 = index_2.get(j);

				View view1 = View.inflate(DushuHuancunActivity.this, R.layout.dushu_zhangjie_yi_zhang, null);
				RelativeLayout zhangjie_rl = (RelativeLayout) view1.findViewById(R.id.zhangjie_rl);

				TextView zhangjie_item = (TextView) view1.findViewById(R.id.zhangjie_item);
				ImageView is_xiazai_btn = (ImageView) view1.findViewById(R.id.is_xiazai_btn);
				zhangjie_rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a login the tap opens the login screen. Otherwise a section
						// already stored or already downloading is refused with a toast, and any
						// other section has its selection toggled and the count label recomputed.
						if (!UserInfoUtil.isLogin()) {
							startActivityForResult(LoginUserActivity.class, null);
						} else {
							DbUtils dbUtils = DbUtils.create(DushuHuancunActivity.this);
							TableDownload find = null;
							try {
								find = dbUtils.findFirst(Selector.from(TableDownload.class).where("id", "=", indexItem1.b_id));
							} catch (DbException e) {
								e.printStackTrace();
							}
							if (find != null || indexItem1.isDownload) {
								Toast.makeText(DushuHuancunActivity.this, "已在下载队列", Toast.LENGTH_SHORT).show();
								return;
							}
							indexItem1.isSelected = !indexItem1.isSelected;
							notifyDataSetChanged();
							xiazai_size_tv.setText("下载("+getSelectedCourse().size()+")");
						}
					}
				});

				// Every redraw looks the section up in the database again to choose its icon.
				if (isDownLoad) {

					is_xiazai_btn.setVisibility(View.VISIBLE);
					DbUtils dbUtils = DbUtils.create(DushuHuancunActivity.this);
					TableDownload find = null;
					try {
						find = dbUtils.findFirst(Selector.from(TableDownload.class).where("id", "=", indexItem1.b_id));
					} catch (DbException e) {
						e.printStackTrace();
					}
					if (find == null && !indexItem1.isDownload) {

						if (indexItem1.isSelected) {
							is_xiazai_btn.setImageResource(R.drawable.ic_item_select);
						} else {
							is_xiazai_btn.setImageResource(R.drawable.ic_item_unselect);
						}

					} else {
						// Setting the flag here makes getSelectedCourse and the row click treat a
						// stored section as downloaded.
						indexItem1.isDownload = true;
						is_xiazai_btn.setImageResource(R.drawable.fix_selected);
					}
				} else {
					is_xiazai_btn.setVisibility(View.GONE);
				}

				// 设置子节目
				zhangjie_item.setText(indexItem1.title_2);
				mulu_item_ll.addView(view1);
			}

			return view;
		}

	}
}
