/*
 * Shows a paged list of course videos for one category and opens a playback screen for a tapped
 * item. initData reads the category, type and category list from the launching intent and calls
 * loadAgains, which fetches the first page into courseItems, the list the adapter draws.
 * Pull-to-refresh, load-more and the sort callbacks all build their request through getPaixunUrl.
 * They share pageIndex, the next page to ask for, and paixu, the current sort key. initViews must
 * run before initData, because initData uses the list view that initClick looks up.
 */
package com.bradador;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradador.adapter.CourseDetailAdapter;
import com.bradador.base.BaseActivity;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SelectCourseType;
import com.bradador.listener.PaixuListener;
import com.bradador.popwindow.SelectCoursePaiPop;
import com.bradador.popwindow.SelectCoursePop;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click, refresh/load-more and sort listener, so every user action
 * lands in a method of this class.
 */
public class ListVideoActivity extends BaseActivity  implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener, PaixuListener {

	private static final String TAG = "SelectCourseActivity";
	private LinearLayout back_ll;
	private XListView lv_course_detail;
	private RelativeLayout zonghepaiming_rl;
	private ImageView pop_smart_pai;
	private RelativeLayout zhichang_rl;
	private Button btn_select_search;
	private TextView zhichangjineng;
	private TextView zonghepaiming;

	private CourseDetailAdapter courseDetailAdapter;
	private boolean price_flag = true;
	private SelectCoursePop selectCoursePop;
	private ImageView pop_smart;
	/**
	 * Read from the intent's "type" extra, sent as types= in every request and forwarded to the
	 * player screen.
	 */
	private int type;
	private SelectCoursePaiPop selectCoursePaiPop;
	private SelectCourseType leibie_course;
	/**
	 * Category whose id becomes Tid= in every request; when the intent carries none, initData
	 * loads nothing.
	 */
	private SelectCourseType.CourseCatogry courseCatogry;
	private LinearLayout no_data_ll;
	/**
	 * 加载数据错误
	 */
	private LinearLayout error_data_ll;
	private ProgressBar progressBar;
	private LinearLayout main_content;
	/**
	 * Code of the chosen sort, handed to SelectCoursePaiPop when it opens: 0 default, 2 hot, 3
	 * time, 4 score, 5 price down, 6 price up.
	 */
	private int paixu_tag = 0;
	private List<CourseListBean.CourseItem> courseItems;
	CourseListBean courseListBean;
	/**
	 * Next page to request. It starts at 1, a successful first-page load sets it to 2, and each
	 * successful load-more adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Value of pageIndex taken before a refresh, put back if the refresh fails.
	 */
	private int savedPageIndex;
	/**
	 * Cleared by the first refresh or load-more; while it is true, a failed loadAgain shows the
	 * retry panel.
	 */
	private boolean isFirst = true;
	private View main_menu_line;
	/**
	 * Sort key sent as order=; null sends an empty order.
	 */
	private String paixu;

	/**
	 * Changes the category used by later requests and by the category popup; nothing is reloaded
	 * here.
	 */
	public void setCourseCatogry(SelectCourseType.CourseCatogry courseCatogry) {
		this.courseCatogry = courseCatogry;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;

		case R.id.zhichang_rl:// 标题类目 按钮
			pop_smart.setBackgroundResource(R.drawable.up_smart);
			zhichangjineng.setTextColor(Color.parseColor("#0A7409"));
			// Without a category list, or with an empty one, the method returns before any popup
			// is built.
			if (leibie_course == null) {
				return;
			}
			if (leibie_course.t_list.size() <= 0) {
				return;
			}
			// The popup is rebuilt on every click from the current category and drops down below
			// main_menu_line.
			selectCoursePop = new SelectCoursePop(this, leibie_course,courseCatogry);
			selectCoursePop.showAsDropDown(main_menu_line, 0, 0);
			// Dismissing restores the down arrow and the black label that were changed before
			// opening.
			selectCoursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					pop_smart.setBackgroundResource(R.drawable.buttom_smart);
					zhichangjineng.setTextColor(Color.parseColor("#000000"));
				}
			});
			break;
		case R.id.zonghepaiming_rl:// 综合排名 按钮
			pop_smart_pai.setBackgroundResource(R.drawable.up_smart);
			zonghepaiming.setTextColor(Color.parseColor("#0A7409"));
			// Built with paixu_tag for the active sort; this activity is registered as the
			// PaixuListener whose methods below reload the list in the chosen order.
			selectCoursePaiPop = new SelectCoursePaiPop(this, paixu_tag);
			selectCoursePaiPop.showAsDropDown(main_menu_line, 0, 0);
			selectCoursePaiPop.setPaixuListener(this);
			selectCoursePaiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					pop_smart_pai
							.setBackgroundResource(R.drawable.buttom_smart);
					zonghepaiming.setTextColor(Color.parseColor("#000000"));
				}
			});
			break;
		case R.id.btn_select_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}

	private void initClick() {
		lv_course_detail = (XListView) findViewById(R.id.lv_course_detail);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		btn_select_search = (Button) findViewById(R.id.btn_select_search);
		zonghepaiming_rl = (RelativeLayout) findViewById(R.id.zonghepaiming_rl);

		zhichang_rl = (RelativeLayout) findViewById(R.id.zhichang_rl);
		pop_smart = (ImageView) findViewById(R.id.pop_smart);
		zhichangjineng = (TextView) findViewById(R.id.zhichangjineng);
		zonghepaiming = (TextView) findViewById(R.id.zonghepaiming);
		pop_smart_pai = (ImageView) findViewById(R.id.pop_smart_pai);

		no_data_ll = (LinearLayout) findViewById(R.id.no_data_ll);
		error_data_ll = (LinearLayout) findViewById(R.id.error_data_ll);
		main_menu_line = findViewById(R.id.main_menu_line);
		zonghepaiming_rl.setOnClickListener(this);
		zhichang_rl.setOnClickListener(this);
		// Lets the list ask for further pages through onLoadMore.
		lv_course_detail.setPullLoadEnable(true);
		lv_course_detail.setOnItemClickListener(this);
		back_ll.setOnClickListener(this);
		btn_select_search.setOnClickListener(this);
		lv_course_detail.setDividerHeight(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_course_detail:
			Intent intent = new Intent(this, VideoPlayActivity.class);
			Bundle bundle = new Bundle();
			// The list's positions run one ahead of courseItems, so position 1 is item 0. The item
			// is sent both as a serialized bundle entry and as separate kc_id, image and title
			// extras.
			bundle.putSerializable("video_item", courseItems.get(position - 1));
			intent.putExtra("type", type);
			// kc_id is sent as a String by concatenating it with an empty string.
			intent.putExtra("kc_id", courseItems.get(position - 1).kc_id + "");
			intent.putExtra("image", courseItems.get(position - 1).img);
			intent.putExtra("title", courseItems.get(position - 1).title);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onRefresh() {
		isFirst = false;
		// Keeps the current position in case the refresh fails; page 1 is fetched with the current
		// sort key.
		savedPageIndex = pageIndex;
		pageIndex = 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id, pageIndex),
				CourseListBean.class, httpUtils.new HttpCallBack() {


					@Override
					public void LoadSuccess(Object data) {
						if (data == null) {
							// an empty answer, as in loadAgain: the refresh failed
							LoadError();
							return;
						}
						// Page 1 is now shown, so the next load-more asks for page 2.
						pageIndex = 2;
						courseListBean = (CourseListBean) data;
						List<CourseListBean.CourseItem> pageItems = courseListBean.Course;
						// A refresh replaces the list rather than appending to it.
						courseItems.clear();
						courseItems.addAll(pageItems);
						courseDetailAdapter.notifyDataSetChanged();
						lv_course_detail.stopRefresh();
						// Passes the server's total page count and current page to the list.
						lv_course_detail.setIdLoadMore(
								courseListBean.page_all,
								courseListBean.page_now);
					}

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(ListVideoActivity.this, "刷新失败", 3000).show();
						// Restores the page saved before the refresh, so load-more continues where
						// it left off.
						pageIndex = savedPageIndex;
						lv_course_detail.stopRefresh();
					}

				});
	}

	@Override
	public void onLoadMore() {
		isFirst = false;
		Debug.d(TAG, "onLoadMore()-----------");
		// Example: with page_all 3, the first load leaves pageIndex at 2. Two load-mores fetch
		// pages 2 and 3 and raise it to 4, so the next pull only shows this toast.
		if (pageIndex > courseListBean.page_all) {
			Toast.makeText(this, "没有更多数据", 3000).show();
			lv_course_detail.stopLoadMore();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id, pageIndex),
					CourseListBean.class, httpUtils.new HttpCallBack() {


						@Override
						public void LoadSuccess(Object data) {
							if (data == null) {
								// an empty answer, as in loadAgain: the load failed
								LoadError();
								return;
							}
							courseListBean = (CourseListBean) data;
							List<CourseListBean.CourseItem> pageItems = courseListBean.Course;
							// The new page is appended after the rows already shown.
							courseItems.addAll(pageItems);
							courseDetailAdapter.notifyDataSetChanged();
							lv_course_detail.stopLoadMore();
							// Advanced only on success, so a failed load-more asks for the same
							// page next time.
							pageIndex++;
							lv_course_detail.setIdLoadMore(
									courseListBean.page_all,
									courseListBean.page_now);
						}

						@Override
						public void LoadError() {
							super.LoadError();
							Toast.makeText(ListVideoActivity.this, "加载失败", 3000)
									.show();
							lv_course_detail.stopLoadMore();
						}

					});

		}

	}

	@Override
	public void initViews() {
		// Only these two views are found here; initClick finds the rest and wires the listeners.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		main_content = (LinearLayout) findViewById(R.id.main_content);
		initClick();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_select_course);
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public void initData() {
		// The list handed to the adapter. Later loads change it in place with clear and addAll,
		// then call notifyDataSetChanged.
		courseItems = new ArrayList<CourseListBean.CourseItem>();
		courseDetailAdapter = new CourseDetailAdapter(this, courseItems);
		lv_course_detail.setAdapter(courseDetailAdapter);
		lv_course_detail.setXListViewListener(this);
		Bundle bundle = getIntent().getExtras();
		courseCatogry = (SelectCourseType.CourseCatogry) bundle.getSerializable("current_item");
		leibie_course = (SelectCourseType) bundle
				.getSerializable("leibie_course");
		// Without a category no request is made and type keeps its default of 0.
		if (courseCatogry != null) {
			type = bundle.getInt("type");
			loadAgains();
		}
	}

	public void loadAgain(final String url) {
		// Shows the spinner and hides the list and the empty panel until the answer arrives.
		progressBar.setVisibility(View.VISIBLE);
		no_data_ll.setVisibility(View.INVISIBLE);
		lv_course_detail.setVisibility(View.INVISIBLE);
		no_data_ll.setVisibility(View.INVISIBLE);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, url,
				CourseListBean.class, httpUtils.new HttpCallBack() {
					
					@Override
					public void LoadSuccess(Object data) {
						progressBar.setVisibility(View.GONE);
						main_content.setVisibility(View.VISIBLE);
						error_data_ll.setVisibility(View.INVISIBLE);
						// The first page is shown after this, so load-more continues at page 2.
						pageIndex = 2;
						courseListBean = (CourseListBean) data;
						// A null answer shows a toast and leaves the list hidden.
						if (courseListBean == null) {
							Toast.makeText(ListVideoActivity.this, "请求失败",
									3000).show();
							lv_course_detail.setVisibility(View.INVISIBLE);
							return;
						}
						List<CourseListBean.CourseItem> pageItems = courseListBean.Course;
						main_content.setVisibility(View.VISIBLE);
						// An empty page shows the no-data panel in place of the list.
						if (pageItems.size() > 0) {
							lv_course_detail.setVisibility(View.VISIBLE);
							// Replaces the previous rows, for example those of the previous sort
							// order.
							courseItems.clear();
							courseItems.addAll(pageItems);
							courseDetailAdapter.notifyDataSetChanged();
							lv_course_detail.setIdLoadMore(
									courseListBean.page_all,
									courseListBean.page_now);
						} else {
							lv_course_detail.setVisibility(View.INVISIBLE);
							no_data_ll.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void LoadError() {
						super.LoadError();
						progressBar.setVisibility(View.INVISIBLE);
						main_content.setVisibility(View.VISIBLE);
						// Shown only while isFirst is still true. Later failures leave whatever
						// the list already shows (hidden for the reload, it is shown again).
						if (isFirst) {
							error_data_ll.setVisibility(View.VISIBLE);
							// Retrying reloads with the current pageIndex, which is 1 after a sort
							// change or on the first load.
							error_data_ll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									error_data_ll.setVisibility(View.INVISIBLE);
									progressBar.setVisibility(View.VISIBLE);
									loadAgain(getPaixunUrl(courseCatogry.id,
											pageIndex));
								}
							});
						} else {
							lv_course_detail.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}
					
				});
	}

	@Override
	public void zonghe() {
		// Each sort callback stores its tag for the popup, restarts at page 1, sets the order key
		// and reloads through loadAgain, which replaces the list.
		paixu_tag = 0;
		pageIndex = 1;
		setPaixu(null);
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	@Override
	public void remen() {
		paixu_tag = 2;
		pageIndex = 1;
		setPaixu("hot");
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	@Override
	public void zuixin() {
		paixu_tag = 3;
		pageIndex = 1;
		setPaixu("time");
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	@Override
	public void pinfen() {
		paixu_tag = 4;
		pageIndex = 1;
		setPaixu("score");
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	@Override
	public void dizeng() {
		// Tag 6 goes with moneyUP here, and tag 5 with moneyDown in dijian.
		paixu_tag = 6;
		pageIndex = 1;
		setPaixu("moneyUP");
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	@Override
	public void dijian() {
		paixu_tag = 5;
		pageIndex = 1;
		setPaixu("moneyDown");
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));

	}

	private void setPaixu(String paixu) {
		this.paixu = paixu;
	}

	/**
	 * Example: type 1, tid 7, paixu "hot" and page 2 give a query of
	 * types=1&Tid=7&order=hot&page=2; with paixu null it ends in order=&page=2.
	 */
	private String getPaixunUrl(int tid, int pageIndex) {
		String pinUrl;
		if (paixu != null) {
			pinUrl = "http://api.courses.example/getval_utf8?Action=GetCourseList&types="
					+ type + "&Tid=" + tid + "&order=" + paixu + "&page=" + pageIndex;
		} else {
			pinUrl = "http://api.courses.example/getval_utf8?Action=GetCourseList&types="
					+ type + "&Tid=" + tid + "&order=&page=" + pageIndex;
		}
		return pinUrl;
	}

	/**
	 * Reloads with the current pageIndex, which is 1 when initData calls this.
	 */
	public void loadAgains(){
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}
}
