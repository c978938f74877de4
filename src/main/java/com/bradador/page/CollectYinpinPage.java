/*
 * Shows the signed-in user's favourites in a paged XListView with pull-to-refresh and pull-up
 * paging. loadData reads the user, fetches the first page and builds the adapter over that
 * response's Course list. The refresh and load-more listeners set up in initViews later reuse that
 * same list, user and bean, so loadData must have succeeded before either one runs. Every request
 * builds its URL through getCollectUrl, which reads pageIndex at call time, so each path sets or
 * restores pageIndex around its request. Tapping a row opens VoiceItemActivity for that course.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.VoiceItemActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CollectBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;

import java.util.List;

/**
 * 收藏界面
 */
public class CollectYinpinPage extends BasePage {
	//刷新之前的页码
	private int savedPageIndex;
	/**
	 * Read at the start of loadData; getCollectUrl dereferences it, so every request depends on
	 * loadData having run first.
	 */
	private UserBean userBean;
	@ViewInject(R.id.lv_pinglun)
	private XListView xListView;
	/**
	 * Number of the next page to request, not of the last page shown: 1 before the first load, 2
	 * once page 1 arrives, then one more after each successful load-more.
	 */
	private int pageIndex = 1;
	/**
	 * Latest non-null response; onLoadMore compares pageIndex against its page_all.
	 */
	CollectBean collectBean;
	protected TuijianAdapter tuijianAdapter;
	/**
	 * The list the adapter renders. Refresh and load-more change it in place, so the adapter,
	 * which holds the same reference, sees their results.
	 */
	List<CollectBean.CourseItem> course;

	public CollectYinpinPage(Context ct) {
		super(ct, R.layout.collect_shipin_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The course id is sent twice: as the int extra tid, and inside a serialised
				// CourseListBean.CourseItem under video_item. parseInt throws
				// NumberFormatException if kc_id is not a decimal integer.
				Intent intent = new Intent(ct, VoiceItemActivity.class);
				// 列表带有头部，位置需减一
				intent.putExtra("tid", Integer.parseInt(course.get(position - 1).kc_id));
				Bundle bundle = new Bundle();
				bundle.putSerializable("video_item",  new CourseListBean.CourseItem(
						Integer.parseInt(course.get(position-1).kc_id), course.get(position - 1).title, course.get(position - 1).img,
						course.get(position - 1).info, course.get(position - 1).money));
				intent.putExtras(bundle);
				ct.startActivity(intent);
			}
		});
		//设置能否上拉加载
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Example: with pages 1 and 2 shown, pageIndex is 3. The request asks for page 1;
				// success sets pageIndex to 2 and failure restores 3.
				savedPageIndex = pageIndex;
				// Must come before getCollectUrl, which reads pageIndex when the URL is built.
				pageIndex = 1;
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object data) {
						// 空的回复按刷新失败处理，留着上一页的数据
						if (data == null) {
							LoadError();
							return;
						}
						pageIndex = 2;
						collectBean = (CollectBean) data;
						// Clears and refills the list rather than replacing the reference, because
						// the adapter keeps the list it was built with.
						course.clear();
						course.addAll(collectBean.Course);
						tuijianAdapter.notifyDataSetChanged();
						// 下拉刷新停止
						xListView.stopRefresh();
						xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
					}

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(ct, "刷新失败", 3000).show();
						// Puts back the saved page number, so load-more continues after the pages
						// still on screen.
						pageIndex = savedPageIndex;
						xListView.stopRefresh();
					}
				});
			}

			@Override
			public void onLoadMore() {
				// Once pageIndex passes page_all, every page is already shown. For example, with
				// page_all 3 and pages 1 to 3 loaded, pageIndex is 4 and no request is sent.
				if (pageIndex > collectBean.page_all) {
					Toast.makeText(ct, "没有更多数据", 3000).show();
					xListView.stopLoadMore();
				} else {
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {

						@Override
						public void LoadSuccess(Object data) {
							if (data == null) {
								LoadError();
								return;
							}
							collectBean = (CollectBean) data;
							course.addAll(collectBean.Course);
							tuijianAdapter.notifyDataSetChanged();
							// 上拉加载停止
							xListView.stopLoadMore();
							// Advanced only after a non-null response. After an error pageIndex
							// stays the same, so the next pull asks for the same page again.
							pageIndex++;
							xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
						}

						@Override
						public void LoadError() {
							super.LoadError();
							Toast.makeText(ct, "加载失败", 3000).show();
							xListView.stopLoadMore();
						}
					});
				}

			}
		});
	}

	@Override
	public void loadData() {
		userBean = UserInfoUtil.getUser();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				if (data == null) {
					LoadError();
					return;
				}
				// Page 1 is shown, so the first load-more asks for page 2.
				pageIndex = 2;
				// The flag is inherited from BasePage. The error path calls loadEnd without
				// setting it.
				loadSucess = true;
				loadEnd();
				collectBean = (CollectBean) data;
				course = collectBean.Course;
				// With no favourites the list is hidden and no adapter is created.
				if(course.size() == 0){
					Toast.makeText(ct, "你还没有收藏喔", 3000).show();
					xListView.setVisibility(View.INVISIBLE);
				}else{
					tuijianAdapter = new TuijianAdapter(ct, course);
					xListView.setAdapter(tuijianAdapter);
					// 请求网络成功之后再初始化
					xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
				}
			}

			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
			}
		});
	}

	// 获取收藏列表的连接
	private String getCollectUrl() {
		StringBuffer buffer = new StringBuffer("http://api.courses.example/getval_utf8?");
		buffer.append("Action=getFavorite");
		buffer.append("&types=1");
		// acode is the lower-cased CommonUtil.md5 of username followed directly by zcode, with no
		// separator.
		buffer.append("&acode=" + CommonUtil.md5(userBean.username + userBean.zcode).toLowerCase());
		buffer.append("&uid=" + userBean.username);
		buffer.append("&page=" + pageIndex);
		return buffer.toString();
	}

	/**
	 * Never copies the list it is given, so the listeners' changes show after
	 * notifyDataSetChanged.
	 */
	class TuijianAdapter extends BaseAdapter {
		private Context context;
		private List<CollectBean.CourseItem> courseItems;

		public TuijianAdapter(Context context, List<CollectBean.CourseItem> courseItems) {
			this.context = context;
			this.courseItems = courseItems;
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
			// Inflates a new row on every call instead of reusing convertView.
			View view = View.inflate(context, R.layout.collect_item_layout, null);
			CollectBean.CourseItem courseItem = courseItems.get(position);
			TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			TextView tv_item_describe = (TextView) view.findViewById(R.id.tv_item_info);
			TextView tv_dianji = (TextView) view.findViewById(R.id.tv_dianji);
			TextView tv_jiage_num = (TextView) view.findViewById(R.id.tv_jiage_num);
			TextView jifen_tv = (TextView) view.findViewById(R.id.jifen_tv);
			ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
			tv_item_title.setText(courseItem.title);
			tv_item_describe.setText(courseItem.info);
			// keshi is shown in tv_jiage_num and money in jifen_tv.
			tv_jiage_num.setText(courseItem.keshi);
			jifen_tv.setText(courseItem.money);
			tv_dianji.setText(courseItem.hot);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(course_image, courseItem.img);
			return view;
		}
	}
}
