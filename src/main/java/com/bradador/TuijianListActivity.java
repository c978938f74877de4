/*
 * Shows a paged list of recommended courses fetched over HTTP, with pull-to-refresh and load-more
 * on an XListView. setContentView injects the annotated views, and initViews and initData then use
 * them. initData creates the courseItems list and hands that same list to the adapter, then
 * loadData requests page 1. Refresh and load-more change that list in place and call
 * notifyDataSetChanged. pageIndex is the page the next request will ask for: getTjCourseUrl reads
 * it when the URL is built, and each success callback moves it forward. Tapping a row opens
 * VideoPlayActivity with that course's fields.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.CourseListBean.CourseItem;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;
import com.bradador.utils.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class TuijianListActivity extends BaseActivity{

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.btn_select_search)
	private Button btn_select_search;
	public static final int result_code=1;
	/**
	 * Holds pageIndex from before a refresh so that LoadError in the refresh callback can put it
	 * back.
	 */
	private int savedPageIndex;
	@ViewInject(R.id.lv_course_detail)
	private XListView lv_voice_detail;
	/**
	 * The most recent page response, null until one arrives; its page_all limits how far load-more
	 * goes.
	 */
	CourseListBean courseListBean;
	/**
	 * The adapter holds this same list instance, so it is only cleared or appended to, never
	 * replaced.
	 */
	private List<CourseItem> courseItems;
	private CourseDetailAdapter courseDetailAdapter;
	/**
	 * Next page to request: starts at 1 and becomes 2 once the first page has loaded.
	 */
	private int pageIndex=1;
	@SuppressWarnings("rawtypes")
	@Override
	public void initViews() {
		btn_select_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TuijianListActivity.this, SearchActivity.class));
				
			}
		});
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_voice_detail.setDividerHeight(0);
		// Enables the list's load-more action, which calls onLoadMore below.
		lv_voice_detail.setPullLoadEnable(true);
		lv_voice_detail.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// keep the current page so it can be restored if the refresh fails
				savedPageIndex=pageIndex;
				// Must be set before getTjCourseUrl is called on the next line, because the URL
				// reads pageIndex at that moment.
				pageIndex=1;
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(TuijianListActivity.this, getTjCourseUrl(), CourseListBean.class, httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object data) {
						if(data==null){
							// an empty answer, as in loadData: the refresh failed
							LoadError();
							return;
						}
						// Page 1 has just replaced the list, so the next load-more asks for page
						// 2.
						pageIndex=2;
						courseListBean = (CourseListBean) data;
						List<CourseItem> pageItems = courseListBean.Course;
						// Clearing and refilling the shared list keeps the adapter's reference
						// valid; assigning a new list would leave the adapter showing stale rows.
						courseItems.clear();
						courseItems.addAll(pageItems);
						courseDetailAdapter.notifyDataSetChanged();
						lv_voice_detail.stopRefresh();
						lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);
					};
					public void LoadError() {
						super.LoadError();
						Toast.makeText(TuijianListActivity.this,"刷新失败", 3000).show();
						pageIndex=savedPageIndex;
						lv_voice_detail.stopRefresh();
					};
					public boolean isLoadErrorDialog() {
					
						return false;
					};
				});
			
			}
			@Override
			public void onLoadMore() {
				// no page has come yet: nothing to add to
				if(courseListBean==null||pageIndex>courseListBean.page_all){
					Toast.makeText(TuijianListActivity.this,"没有更多数据", 3000).show();
					lv_voice_detail.stopLoadMore();
				}else{
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.sendGet(TuijianListActivity.this,  getTjCourseUrl(), CourseListBean.class, httpUtils.new HttpCallBack() {
						@Override
						public void LoadSuccess(Object data) {
							if(data==null){
								// an empty answer, as in loadData: the load failed
								LoadError();
								return;
							}
							courseListBean = (CourseListBean) data;
							List<CourseItem> pageItems = courseListBean.Course;
							courseItems.addAll(pageItems);
							courseDetailAdapter.notifyDataSetChanged();
							lv_voice_detail.stopLoadMore();
							// Advances only after a successful append, so a failed load-more asks
							// for the same page again next time. For example, page 2 arriving
							// moves pageIndex from 2 to 3.
							pageIndex++;
							lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);
						};
						public void LoadError() {
							super.LoadError();
							Toast.makeText(TuijianListActivity.this, "加载失败", 3000).show();
							lv_voice_detail.stopLoadMore();
						};
						@Override
						public boolean isLoadErrorDialog() {
							return false;
						}
					});
				}
			}
		});
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_tuijan_layout);
		ViewUtils.inject(this);
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void initData() {
		courseItems = new ArrayList<CourseListBean.CourseItem>();
		courseDetailAdapter = new CourseDetailAdapter(this, courseItems);
		lv_voice_detail.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header view takes position 0
				CourseItem courseItem = courseItems.get(position-1);
				// Passes the course twice: as the serializable "video_item" and as separate
				// extras, with kc_id turned into a string by concatenation.
				Intent intent=new Intent(TuijianListActivity.this,VideoPlayActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("video_item", courseItem);
				intent.putExtra("type", 0);
				intent.putExtra("kc_id", courseItem.kc_id+"");
				intent.putExtra("image", courseItem.img);
				intent.putExtra("title", courseItem.title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv_voice_detail.setAdapter(courseDetailAdapter);
		loadData();
	}
	/**
	 * Loads the first page into an empty list. A null bean shows a toast and hides the list, and a
	 * page with no courses does the same with a different toast. Otherwise it appends the courses
	 * and shows the list. On error it shows error_data_ll, and tapping that panel retries this
	 * method.
	 */
	@SuppressWarnings("rawtypes")
	private void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this,  getTjCourseUrl(), CourseListBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				pageIndex=2;
				courseListBean = (CourseListBean) data;
				
				progressBar1.setVisibility(View.INVISIBLE);
				if(courseListBean==null){
					Toast.makeText(TuijianListActivity.this, "请求失败", 3000).show();
					lv_voice_detail.setVisibility(View.INVISIBLE);
				}else{
					List<CourseItem> pageItems = courseListBean.Course;
					if(pageItems.size()>0){
						lv_voice_detail.setVisibility(View.VISIBLE);
						courseItems.addAll(pageItems);
						courseDetailAdapter.notifyDataSetChanged();
						lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);
					}else{
						lv_voice_detail.setVisibility(View.INVISIBLE);
						Toast.makeText(TuijianListActivity.this,"当前没有数据", 3000).show();
					}
				}
				
				
			}
			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				lv_voice_detail.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				// Tapping hides the error panel, shows the spinner again and retries the request.
				// pageIndex is still 1 here, because only a success changes it.
				error_data_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadData();
					}
				});
			};
		});
	}
	
	/**
	 * Builds the request URL from the current pageIndex; for example, pageIndex 3 ends the URL
	 * with "&page=3".
	 */
	private String getTjCourseUrl() {
		return "http://api.course-site.example/getval_utf8?Action=GetTJCourseList&page="+pageIndex;
	}
	
	
	/**
	 * Renders rows from the list passed in by initData, so the activity's changes to that list
	 * appear after notifyDataSetChanged.
	 */
	class CourseDetailAdapter extends BaseAdapter{
		
		private List<CourseItem> courseItems;
		private Context context;
		public CourseDetailAdapter(Context context,List<CourseItem> courseItems){
			this.courseItems=courseItems;
			this.context=context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CourseListBean.CourseItem courseItem=courseItems.get(position);
			// Each row is inflated fresh from item_tuijian_detail and filled from the course at
			// this position.
			View view=LayoutInflater.from(context).inflate(R.layout.item_tuijian_detail, null);
			ImageView course_image=(ImageView) view.findViewById(R.id.course_image);
			TextView tv_item_title=(TextView) view.findViewById(R.id.tv_item_title);
			TextView tv_jifen=(TextView) view.findViewById(R.id.tv_jifen);
			TextView tv_dianjiliang=(TextView) view.findViewById(R.id.tv_dianjiliang);
			TextView tv_keshi=(TextView) view.findViewById(R.id.tv_keshi);
			TextView article_item_info_tv=(TextView) view.findViewById(R.id.tv_item_describe);
			// The shared BitmapUtils from BitmapHelp loads courseItem.img into the row's image
			// view.
			BitmapUtils bitmapUtils=BitmapHelp.getBitmapUtils(); 
			bitmapUtils.display(course_image, courseItem.img);
			tv_item_title.setText(courseItem.title);
			// Numeric fields get unit suffixes; for example, money 20 shows "20积分" and keshi 12
			// shows "12课时".
			tv_jifen.setText(courseItem.money+"积分");
			tv_dianjiliang.setText(courseItem.hot+"");
			tv_keshi.setText(courseItem.keshi+"课时");
			article_item_info_tv.setText(courseItem.info);
			return view;
		}
		@Override
		public int getCount() {
			
			// The row count follows the shared list, so rows added by refresh or load-more are
			// counted at once.
			return courseItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

	}

	
	
}
