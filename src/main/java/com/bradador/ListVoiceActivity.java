/*
 * Shows one category's courses as a paged list fetched over HTTP and displayed through an inner
 * adapter in a pull-to-refresh XListView. initData reads the category and the type list from the
 * intent extras, wires the click handlers, and starts the first load. loadAgain replaces the list
 * and switches between the progress, empty and error panels; onRefresh reloads page 1 and keeps
 * the old items if it fails; onLoadMore appends the next page. pageIndex is shared by all three
 * paths and holds the next page to request. The sort callbacks from the popup set the order value
 * and reload from page 1.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SelectCourseType;
import com.bradador.listener.PaixuListener;
import com.bradador.popwindow.SelectCoursePaiPop;
import com.bradador.popwindow.SelectCoursePop;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListVoiceActivity extends BaseActivity implements XListView.IXListViewListener, PaixuListener {
	private static final String TAG = "ListVoiceActivity";
	@ViewInject(R.id.lv_voice_detail)
	private XListView lv_voice_detail;
	@ViewInject(R.id.no_data_ll)
	private LinearLayout no_data_ll;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	@ViewInject(R.id.main_content_ll)
	private LinearLayout main_content_ll;
	@ViewInject(R.id.show_menu_ll)
	private LinearLayout show_menu_ll;
	/**
	 * Next page number to request. It is set to 2 after any first-page success and raised by one
	 * after each appended page.
	 */
	private int pageIndex = 1;
	private CourseDetailAdapter courseDetailAdapter;
	private List<CourseListBean.CourseItem> courseItems;
	private SelectCourseType.CourseCatogry courseCatogry;
	/**
	 * Most recently received page. onLoadMore compares pageIndex against its page_all to decide
	 * whether another page exists.
	 */
	CourseListBean courseListBean;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	/**
	 * Copy of pageIndex taken when a refresh starts, restored if the refresh fails so load-more
	 * continues from the same page.
	 */
	private int savedPageIndex;
	@ViewInject(R.id.main_menu_line)
	private View main_menu_line;
	@ViewInject(R.id.zonghepaiming)
	private TextView zonghepaiming;
	@ViewInject(R.id.zhichangjineng)
	private TextView zhichangjineng;
	@ViewInject(R.id.pop_smart_pai)
	private ImageView pop_smart_pai;
	@ViewInject(R.id.pop_smart)
	private ImageView pop_smart;
	private SelectCoursePaiPop selectCoursePaiPop;
	private SelectCoursePop selectCoursePop;
	private SelectCourseType leibie_course;
	@ViewInject(R.id.zonghepaiming_rl)
	private RelativeLayout zonghepaiming_rl;
	@ViewInject(R.id.zhichang_rl)
	private RelativeLayout zhichang_rl;
	/**
	 * Sort choice handed to SelectCoursePaiPop when it opens. The sort callbacks set it to 0, 2,
	 * 3, 4, 5 or 6.
	 */
	private int paixu_tag = 0;
	/**
	 * Value for the order parameter. When it is null, getPaixunUrl sends an empty "order=".
	 */
	private String paixu;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public void initViews() {
		// 去掉分割线
		lv_voice_detail.setDividerHeight(0);
	}

	public void setCourseCatogry(SelectCourseType.CourseCatogry courseCatogry) {
		this.courseCatogry = courseCatogry;
	}

	/**
	 * Loads with the current category, sort and pageIndex, which is still 1 when initData calls
	 * this.
	 */
	public void loadAgains() {
		loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
	}

	/**
	 * Full reload. It hides the list and the empty panel behind the progress bar. On success it
	 * replaces the items rather than appending, and the error panel offers a retry.
	 */
	private void loadAgain(String url) {
		progressBar1.setVisibility(View.VISIBLE);
		no_data_ll.setVisibility(View.INVISIBLE);
		lv_voice_detail.setVisibility(View.INVISIBLE);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, url, CourseListBean.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object o) {
				// The first page is now shown, so the next load-more asks for page 2. This is set
				// before the null check and applies even when the response is null.
				pageIndex = 2;
				courseListBean = (CourseListBean) o;
				progressBar1.setVisibility(View.INVISIBLE);
				main_content_ll.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.INVISIBLE);
				if (courseListBean == null) {
					Toast.makeText(ListVoiceActivity.this, "请求失败", 3000).show();
					lv_voice_detail.setVisibility(View.INVISIBLE);
				} else {
					final List<CourseListBean.CourseItem> pageItems = courseListBean.Course;
					// For an empty page, courseItems is left unchanged but the list is hidden and
					// the no-data panel is shown.
					if (pageItems.size() > 0) {
						lv_voice_detail.setVisibility(View.VISIBLE);
						courseItems.clear();
						courseItems.addAll(pageItems);
						courseDetailAdapter.notifyDataSetChanged();
						// Passes the total and current page numbers from the response to the list
						// view.
						lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
					} else {
						lv_voice_detail.setVisibility(View.INVISIBLE);
						// 暂无数据可以显示
						no_data_ll.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}

			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				main_content_ll.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				// Tapping the error panel retries with the category, sort and pageIndex in effect
				// at that moment. Each failure sets a new listener, which replaces the previous
				// one.
				error_data_ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
					}
				});
			}
		});
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_list_voice);
		// Must run after setContentView so that the @ViewInject fields can find their views in the
		// inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		// Both extras are read by key. An intent with no extras fails here, because extras is
		// dereferenced directly.
		courseCatogry = (SelectCourseType.CourseCatogry) extras.getSerializable("current_item");
		leibie_course = (SelectCourseType) extras.getSerializable("leibie_course");
		// This one list instance is shared with the adapter. Every load mutates it in place with
		// clear and addAll, so the adapter sees each change after notifyDataSetChanged.
		courseItems = new ArrayList<CourseListBean.CourseItem>();
		courseDetailAdapter = new CourseDetailAdapter(this, courseItems);
		lv_voice_detail.setAdapter(courseDetailAdapter);
		lv_voice_detail.setPullLoadEnable(true);
		lv_voice_detail.setXListViewListener(this);
		// 给lv添加条目监听
		lv_voice_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ListVoiceActivity.this, VoiceItemActivity.class);
				// The click position is shifted down by one to index courseItems, so position 1
				// opens the first course. The course and its kc_id go to VoiceItemActivity.
				intent.putExtra("tid", courseItems.get(position - 1).kc_id);// 获取id
				Bundle bundle = new Bundle();
				bundle.putSerializable("video_item", courseItems.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zonghepaiming_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_smart_pai.setBackgroundResource(R.drawable.up_smart);
				zonghepaiming.setTextColor(Color.parseColor("#0A7409"));
				// A new sort popup is built on each tap from the current paixu_tag. Its choices
				// call back into this activity through PaixuListener, and dismissing it restores
				// the arrow and text color.
				selectCoursePaiPop = new SelectCoursePaiPop(ListVoiceActivity.this, paixu_tag);
				selectCoursePaiPop.showAsDropDown(main_menu_line, 0, 0);
				selectCoursePaiPop.setPaixuListener(ListVoiceActivity.this);

				selectCoursePaiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						pop_smart_pai.setBackgroundResource(R.drawable.buttom_smart);
						zonghepaiming.setTextColor(Color.parseColor("#000000"));
					}
				});
			}
		});
		zhichang_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_smart.setBackgroundResource(R.drawable.up_smart);
				zhichangjineng.setTextColor(Color.parseColor("#0A7409"));
				// The category popup opens only when a type list with at least one entry was
				// passed in.
				if (leibie_course != null && leibie_course.t_list.size() > 0) {
					selectCoursePop = new SelectCoursePop(ListVoiceActivity.this, leibie_course, courseCatogry);
					selectCoursePop.showAsDropDown(main_menu_line, 0, 0);
					selectCoursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							pop_smart.setBackgroundResource(R.drawable.buttom_smart);
							zhichangjineng.setTextColor(Color.parseColor("#000000"));
						}
					});
				}
			}
		});
		// The first request is sent only after the adapter and listeners are in place, so the
		// success callback has a list to fill.
		loadAgains();
	}

	@Override
	public void onRefresh() {
		Debug.d(TAG, "onRefresh()-----------");
		// The refresh always requests page 1, so the current page is saved first in order to
		// restore it if the request fails.
		savedPageIndex = pageIndex;
		pageIndex = 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id, pageIndex), CourseListBean.class,
				httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object o) {
						// An empty or unparsable answer fails like a lost connection.
						if (o == null) {
							LoadError();
							return;
						}
						// Same page handling as a full load, but on failure the old items stay in
						// place and pageIndex is restored from savedPageIndex.
						pageIndex = 2;
						courseListBean = (CourseListBean) o;
						courseItems.clear();
						courseItems.addAll(courseListBean.Course);
						courseDetailAdapter.notifyDataSetChanged();
						// 停止刷新
						lv_voice_detail.stopRefresh();
						lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
					}

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(ListVoiceActivity.this, "刷新失败", 3000).show();
						pageIndex = savedPageIndex;
						lv_voice_detail.stopRefresh();
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Example: with page_all 3, loading pages 1 to 3 leaves pageIndex at 4, so no request is
		// sent and the list just stops loading.
		if (pageIndex > courseListBean.page_all) {
			Toast.makeText(this, "没有更多数据", 3000).show();
			lv_voice_detail.stopLoadMore();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id, pageIndex), CourseListBean.class,
					httpUtils.new HttpCallBack() {
						@Override
						public void LoadSuccess(Object o) {
							if (o == null) {
								LoadError();
								return;
							}
							courseListBean = (CourseListBean) o;
							// Items are appended after the existing ones. pageIndex advances only
							// on success, so a failed load-more asks for the same page again next
							// time.
							courseItems.addAll(courseListBean.Course);
							courseDetailAdapter.notifyDataSetChanged();
							lv_voice_detail.stopLoadMore();
							pageIndex++;
							lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
						}

						public boolean isLoadErrorDialog() {
							return false;
						};

						@Override
						public void LoadError() {
							super.LoadError();
							Toast.makeText(ListVoiceActivity.this, "加载失败", 3000).show();
							lv_voice_detail.stopLoadMore();
						}
					});
		}
	}

	/**
	 * Adapter over the activity's shared course list, using the position as the item id. getView
	 * inflates a new row on every call and fills it from one CourseItem.
	 */
	class CourseDetailAdapter extends BaseAdapter {
		private List<CourseListBean.CourseItem> courseItems;
		private Context context;

		public CourseDetailAdapter(Context context, List<CourseListBean.CourseItem> courseItems) {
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
			CourseListBean.CourseItem courseItem = courseItems.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.item_course_detail, null);
			ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
			TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			TextView tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
			TextView tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
			TextView right_tv = (TextView) view.findViewById(R.id.right_tv);
			// 填充数据即可
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// The cover image is loaded through xUtils BitmapUtils from the item's img URL. Title,
			// lesson count, points and hot count go into the text views.
			bitmapUtils.display(course_image, courseItem.img);
			tv_item_title.setText(courseItem.title);
			tv_keshi.setText(courseItem.keshi + "课时");
			tv_jifen.setText(courseItem.money + "积分");
			right_tv.setText(courseItem.hot + "");
			return view;
		}
	}

	/**
	 * Example: tid 7, paixu "hot" and page 2 give ...Tid=7&order=hot&page=2&N, where N is a random
	 * number from 0 to 999 that makes each URL differ between calls. A null paixu yields
	 * "order=&page=2&N".
	 */
	private String getPaixunUrl(int tid, int pageIndex) {
		// getval_utf8?Action=GetCourseList&types=1&Tid=[?]&order=[?]&page=[?]
		return paixu != null ? "http://api.courses.example/getval_utf8?Action=GetCourseList&types=1&Tid=" + tid
				+ "&order=" + paixu + "&page=" + pageIndex + "&" + new Random().nextInt(1000)
				: "http://api.courses.example/getval_utf8?Action=GetCourseList&types=1&Tid=" + tid + "&order=" + "&page="
						+ pageIndex + "&" + new Random().nextInt(1000);
	}

	/**
	 * Each sort callback records its tag for the popup, resets to page 1, sets the order value and
	 * does a full reload through loadAgain. This one clears the order, so the request carries an
	 * empty order value.
	 */
	@Override
	public void zonghe() {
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

	/**
	 * The two money orders use tags 6 for "moneyUP" and 5 for "moneyDown"; the popup receives
	 * these values the next time it opens.
	 */
	@Override
	public void dizeng() {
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

}
