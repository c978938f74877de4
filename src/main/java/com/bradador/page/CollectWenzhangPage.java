/*
 * Shows the signed-in user's favourites with types=3 as a paged, pull-to-refresh list, and opens
 * ArticleItemActivity for a tapped row. loadData gets page 1 and creates the adapter, onRefresh
 * reloads page 1 into the same list, and onLoadMore appends the page named by pageIndex. The
 * callbacks of all three requests update the shared pageIndex, course, collectBean and
 * tuijianAdapter. Since getCollectUrl reads pageIndex and userBean when called, loadData must run
 * before any refresh or load-more, and pageIndex must be set before each request.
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
import com.bradador.ArticleItemActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.CollectBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectWenzhangPage extends BasePage {

	@ViewInject(R.id.lv_pinglun)
	private XListView xListView;
	/**
	 * Page to fetch next: 1 initially, 2 after a successful page-1 load, then one higher per
	 * appended page.
	 */
	private int pageIndex = 1;

	private UserBean userBean;

	/**
	 * Shared by reference with tuijianAdapter; changes to it appear after notifyDataSetChanged.
	 */
	List<CollectBean.CourseItem> course;
	protected TuijianAdapter tuijianAdapter;
	CollectBean collectBean;
	/**
	 * 记录原始的页数，在刷新未成功后重新给pageIndex赋值
	 */
	private int savedPageIndex;

	public CollectWenzhangPage(Context ct) {
		super(ct, R.layout.collect_shipin_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
									long arg3) {
				Intent in = new Intent(ct, ArticleItemActivity.class);
				// Row pos maps to course index pos - 1. kc_id goes out as an int both here and
				// inside the serialized item, and a non-numeric value makes Integer.parseInt
				// throw.
				in.putExtra("kc_id",Integer.parseInt(course.get(pos - 1).kc_id));
				Bundle bundle = new Bundle();
				bundle.putSerializable("video_item",
						new CourseListBean.CourseItem(Integer.parseInt(course.get(pos - 1).kc_id),
								course.get(pos - 1).title,
								course.get(pos - 1).img,
								course.get(pos - 1).info,
								course.get(pos - 1).money));
				in.putExtras(bundle);
				ct.startActivity(in);
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Remembers the current page so that a failed refresh does not leave pageIndex at
				// 1.
				savedPageIndex = pageIndex;
				pageIndex = 1;
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class,
						httpUtils.new HttpCallBack() {
							public void LoadSuccess(Object data) {
								// Page 1 is on screen again, so the next load-more asks for page
								// 2.
								pageIndex = 2;
								collectBean = (CollectBean) data;
								List<CollectBean.CourseItem> pageItems = collectBean.Course;
								if (tuijianAdapter == null) { // the first load failed: this is the first list
									course = new ArrayList<CollectBean.CourseItem>();
									tuijianAdapter = new TuijianAdapter(ct, course);
									xListView.setAdapter(tuijianAdapter);
								}

								// course is cleared and refilled rather than reassigned, because
								// the adapter keeps its own reference to this list.
								course.clear();
								course.addAll(pageItems);
								tuijianAdapter.notifyDataSetChanged();

								xListView.stopRefresh();
								xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
							};

							public void LoadError() {
								super.LoadError();
								Toast.makeText(ct, "刷新失败",
										3000).show();
								// For example, if pageIndex was 3 before the refresh, it is 3
								// again after a failure.
								pageIndex = savedPageIndex;
								xListView.stopRefresh();
							};
						});
			}

			@Override
			public void onLoadMore() {
				// nothing has loaded yet (the first load failed): no page to add
				if (collectBean == null || pageIndex > collectBean.page_all ) {
					Toast.makeText(ct, "没有更多数据",
							3000).show();
					xListView.stopLoadMore();
				} else {
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class,
							httpUtils.new HttpCallBack() {
								public void LoadSuccess(Object data) {
									collectBean = (CollectBean) data;
									List<CollectBean.CourseItem> pageItems = collectBean.Course;

									course.addAll(pageItems);
									tuijianAdapter.notifyDataSetChanged();

									xListView.stopLoadMore();

									// Moves to the next page only after a success; after an error
									// the same page is asked for again.
									pageIndex++;
									xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
								};

								public void LoadError() {
									super.LoadError();
									Toast.makeText(ct, "加载失败",
											3000).show();
									xListView.stopLoadMore();
								};
							});
				}
			}
		});
	}

	@Override
	public void loadData() {
		// Set before getCollectUrl is first called, since the URL uses its username and zcode.
		userBean = UserInfoUtil.getUser();
		HttpUtils utils = new HttpUtils();
		utils.sendGet(ct, getCollectUrl(), CollectBean.class,
				utils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object data) {
						pageIndex = 2;
						loadSucess = true;
						loadEnd();
						collectBean = (CollectBean) data;
						course = collectBean.Course;

						// An empty first page hides the list and leaves tuijianAdapter null, which
						// makes a later successful refresh create the adapter.
						if (course.size() == 0) {
							Toast.makeText(ct, "你还没有收藏喔",
									3000).show();
							xListView.setVisibility(View.INVISIBLE);
						} else {
							tuijianAdapter = new TuijianAdapter(ct, course);
							xListView.setAdapter(tuijianAdapter);

							xListView.setIdLoadMore(collectBean.page_all, collectBean.page_now);
						}
					}

					public void LoadError() {
						super.LoadError();
						loadEnd();
					}
				});

	}

	private String getCollectUrl() {
		// The URL is rebuilt on every call from the current pageIndex, with acode set to the
		// lowercased CommonUtil.md5 of username plus zcode.
		String url = "http://api.courses.example/"
				+ "getval_utf8?Action=getFavorite&types=" + 3 + "&acode="
				+ CommonUtil.md5(userBean.username + userBean.zcode).toLowerCase()
				+ "&uid=" + userBean.username + "&page=" + pageIndex;

		return url;
	}

	/**
	 * Wraps the list passed in and reads it directly.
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
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a fresh row for each call without reusing the view passed in. It copies
			// title, info, keshi, money and hot into text views and has BitmapUtils load img into
			// the image.
			View view1 = View.inflate(context, R.layout.collect_item_layout, null);
			CollectBean.CourseItem courseItem = courseItems.get(position);
			TextView tv_item_title = (TextView) view1
					.findViewById(R.id.tv_item_title);
			TextView tv_item_describe = (TextView) view1
					.findViewById(R.id.tv_item_info);
			TextView tv_dianji = (TextView) view1.findViewById(R.id.tv_dianji);
			TextView tv_jiage_num = (TextView) view1
					.findViewById(R.id.tv_jiage_num);
			TextView jifen_tv = (TextView)view1
					.findViewById(R.id.jifen_tv);
			ImageView course_image = (ImageView) view1
					.findViewById(R.id.course_image);

			tv_item_title.setText(courseItem.title);
			tv_item_describe.setText(courseItem.info);
			tv_jiage_num.setText(courseItem.keshi);
			jifen_tv.setText(courseItem.money);
			tv_dianji.setText(courseItem.hot);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(course_image, courseItem.img);
			return view1;
		}

	}
}
