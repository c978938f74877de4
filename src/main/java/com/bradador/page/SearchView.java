/*
 * Shows one page of course search results in a pull-to-refresh list, and opens a course's detail
 * screen when its row is tapped. The constructor stores the first SearchBean page and calls
 * loadData. loadData either binds the adapter to that bean's course list or shows the empty
 * layout, which links to AddSubscriptionActivity. Refresh and load-more in initViews both build
 * their request through getSearchUrl, so they share pageIndex as the next page to ask for. Both
 * also change the one courses list the adapter reads, so that list object is changed in place
 * rather than replaced.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.AddSubscriptionActivity;
import com.bradador.ArticleItemActivity;
import com.bradador.DushuItemActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.VoiceItemActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SearchBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;
import com.bradador.net.HttpAPI;

import java.util.List;

public class SearchView extends BasePage{
	@ViewInject(R.id.lv_pinglun)
	private XListView lv_pinglun;
	private MyListPingLunAdapter myListPingLunAdapter;
	/**
	 * The same list object the adapter holds; refresh and load-more clear and extend it in place
	 * so the adapter keeps showing it.
	 */
	private List<SearchBean.Course> courses;
	@ViewInject(R.id.no_data_ll)
	private LinearLayout no_data_ll;
	@ViewInject(R.id.zhengdin_tv) 
	private TextView zhengdin_tv;
	
	private String keyWord;
	/**
	 * Course kind sent as kc_types; it also picks the row layout and the activity opened on a
	 * click. Values 0 to 3 each open an activity; any other value opens nothing on click and uses
	 * the default row layout.
	 */
	private int type;
	/**
	 * Page number getSearchUrl asks for next; it starts at 1, and after a successful refresh it is
	 * 2, one past the page just shown.
	 */
	private int pageIndex = 1;
	/**
	 * pageIndex as it was before a refresh, put back if the refresh fails so load-more resumes
	 * where it was.
	 */
	private int savedPageIndex;
	private SearchBean searchBean;
	public SearchView(Context context,SearchBean searchBean,String keyWord,int type) {
		super(context, R.layout.search_view);
		this.searchBean = searchBean;
		this.keyWord = keyWord;
		this.type = type;
		loadData();
	}

	/**
	 * Marks page 1 as already shown, so the next load-more asks for page 2 rather than fetching
	 * page 1 again.
	 */
	public void setPageIndex(){
		pageIndex = 2;
	}
	
	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		lv_pinglun.setPullLoadEnable(true);
		lv_pinglun.setXListViewListener(new XListView.IXListViewListener() {
			/**
			 * listview刷新监听
			 */
			@Override
			public void onRefresh() {
				// A refresh always refetches page 1; the old value is kept so a failed refresh
				// does not lose the load-more position.
				savedPageIndex = pageIndex;
				pageIndex = 1;
				// 刷新
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getSearchUrl(),
						SearchBean.class, httpUtils.new HttpCallBack() {
							@Override
							public void LoadSuccess(Object obj) {
								if (obj == null) {
									// an empty answer: the refresh failed
									LoadError();
									return;
								}
								// Page 1 is now shown, so the next load-more asks for page 2.
								pageIndex = 2;
								searchBean = (SearchBean) obj;
								List<SearchBean.Course> pageItems = searchBean.courseList;
								// The list is cleared and refilled instead of assigning
								// searchBean.courseList to courses, because the adapter holds a
								// reference to this list and would keep showing the old rows
								// otherwise.
								courses.clear();
								courses.addAll(pageItems);
								myListPingLunAdapter.notifyDataSetChanged();
								lv_pinglun.stopRefresh();
								// Passes the new page totals to the list, since a fresh search
								// result may have a different number of pages.
								lv_pinglun.setIdLoadMore(searchBean.page_all, searchBean.page_now);
							}
							@Override
							public boolean isLoadErrorDialog() {
								return false;
							}
							
							@Override
							public void LoadError() {
								super.LoadError();
								Toast.makeText(ct, "刷新失败", 3000).show();
								// If load-more had reached pageIndex 3 and the refresh fails,
								// pageIndex goes from 1 back to 3.
								pageIndex = savedPageIndex;
								lv_pinglun.stopRefresh();
							}
						});
			}

			/**
			 * listview加载更多监听
			 */
			@Override
			public void onLoadMore() {
				// pageIndex is the page about to be fetched, so with page_all 3 it fetches pages 2
				// and 3, then stops with a toast once pageIndex reaches 4.
				if (pageIndex > searchBean.page_all) {
					Toast.makeText(ct, "没有更多课程", 3000).show();
					lv_pinglun.stopLoadMore();
					return;
				}
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getSearchUrl(),
						SearchBean.class, httpUtils.new HttpCallBack() {
							@Override
							public void LoadSuccess(Object obj) {
								if (obj == null) {
									// an empty answer: the load failed
									LoadError();
									return;
								}
								loadEnd();
								searchBean = (SearchBean) obj;
								// Appends the new page to the shared list rather than replacing
								// it, so earlier pages stay visible.
								courses.addAll(searchBean.courseList);
								myListPingLunAdapter.notifyDataSetChanged();
								// Advanced only after success, so a failed load-more asks for the
								// same page next time.
								pageIndex++;
								lv_pinglun.stopLoadMore();
								lv_pinglun.setIdLoadMore(searchBean.page_all, searchBean.page_now);
							}
							@Override
							public boolean isLoadErrorDialog() {
								return false;
							}
							
							@Override
							public void LoadError() {
								super.LoadError();
								Toast.makeText(ct, "加载失败", 3000).show();
								lv_pinglun.stopLoadMore();
							}
						});
			}
		});
	}

	/**
	 * The URL is built from type, keyWord and pageIndex at call time, so pageIndex must be set
	 * before sending; for example, type 1 and page 2 end the URL with
	 * kc_types=1&keywords=...&page=2, with the keyword encoded by HttpAPI.encodeParam.
	 */
	private String getSearchUrl() {
		return "http://api.courses.example/getval_utf8?Action=searchCourse&kc_types="
				+ type + "&keywords=" + HttpAPI.encodeParam(keyWord) + "&page=" + pageIndex;
	}

	@Override
	public void loadData() {
		courses = searchBean.courseList;
				// An empty first page shows the no-data layout instead of the list, and no adapter
				// is created in that case.
				if (courses.size() > 0) {
					no_data_ll.setVisibility(View.INVISIBLE);
					myListPingLunAdapter = new MyListPingLunAdapter(ct, courses);
					lv_pinglun.setAdapter(myListPingLunAdapter);
					lv_pinglun.setIdLoadMore(searchBean.page_all, searchBean.page_now);
					//课程点击
					lv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
							// 视频课程
							if (type == 0) {
								Intent intent = new Intent(ct, VideoPlayActivity.class);
								  intent.putExtra("type", 0);
								  // position-1 turns the list row into a course index, so row 1
								  // opens courses.get(0).
								  intent.putExtra("kc_id", courses.get(position-1).kc_id);
								  intent.putExtra("image", courses.get(position-1).img);
								  intent.putExtra("title", courses.get(position-1).title);
								  Bundle bundle =new Bundle();
								  // Integer.parseInt needs kc_id to be numeric text and otherwise
								  // throws NumberFormatException. The CourseItem carries id,
								  // title, image, info and money under the key video_item for each
								  // of the four course kinds.
								  CourseListBean.CourseItem courseItem=new CourseListBean.CourseItem(Integer.parseInt(courses.get(position-1).kc_id), courses.get(position-1).title, courses.get(position-1).img, courses.get(position-1).info, courses.get(position-1).money);
								  bundle.putSerializable("video_item", courseItem);
								  intent.putExtras(bundle);
								  ct.startActivity(intent);
							}else if(type == 1){//音频课程
								  Intent intent = new Intent(ct, VoiceItemActivity.class);
								  // The audio, reading and article screens get kc_id as an int,
								  // under tid here and under kc_id in the other two.
								  intent.putExtra("tid", Integer.parseInt(courses.get(position-1).kc_id));
								  Bundle bundle =new Bundle();
								  CourseListBean.CourseItem courseItem=new CourseListBean.CourseItem(Integer.parseInt(courses.get(position-1).kc_id), courses.get(position-1).title, courses.get(position-1).img, courses.get(position-1).info, courses.get(position-1).money);
								  bundle.putSerializable("video_item", courseItem);
								  intent.putExtras(bundle);
								  ct.startActivity(intent);
							}else if(type == 2){//文选课程
							  Intent intent = new Intent(ct, DushuItemActivity.class);
							  intent.putExtra("kc_id", Integer.parseInt(courses.get(position-1).kc_id));
							  Bundle bundle =new Bundle();
							  CourseListBean.CourseItem courseItem=new CourseListBean.CourseItem(Integer.parseInt(courses.get(position-1).kc_id), courses.get(position-1).title, courses.get(position-1).img, courses.get(position-1).info, courses.get(position-1).money);
							  bundle.putSerializable("video_item", courseItem);
							  intent.putExtras(bundle);
							  ct.startActivity(intent);
							}else if(type == 3){//文章课程
								  Intent intent = new Intent(ct, ArticleItemActivity.class);
								  intent.putExtra("kc_id", Integer.parseInt(courses.get(position-1).kc_id));
								  Bundle bundle =new Bundle();
								  CourseListBean.CourseItem courseItem=new CourseListBean.CourseItem(Integer.parseInt(courses.get(position-1).kc_id), courses.get(position-1).title, courses.get(position-1).img, courses.get(position-1).info, courses.get(position-1).money);
								  bundle.putSerializable("video_item", courseItem);
								  intent.putExtras(bundle);
								  ct.startActivity(intent);
							}
						}
					});
				} else {
					lv_pinglun.setVisibility(View.INVISIBLE);
					no_data_ll.setVisibility(View.VISIBLE);
					zhengdin_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ct.startActivity(new Intent(ct,AddSubscriptionActivity.class));
						}
					});
			}
	}

	/**
	 * Adapter over the same course list as the page, so changes to courses appear after
	 * notifyDataSetChanged; its row layout depends on the page's type, and titles use keyWord.
	 */
	class MyListPingLunAdapter extends BaseAdapter {
		private Context context;
		private List<SearchBean.Course> courses;
		public MyListPingLunAdapter(Context context,
				List<SearchBean.Course> courses) {
			super();
			this.context = context;
			this.courses = courses;
		}

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			SearchBean.Course course = courses.get(position);
			// Each call inflates a new row. Type 3 and type 2 have their own layouts; every other
			// type uses the shared course layout.
			if (type==3) {//文章
				view = LayoutInflater.from(context).inflate(R.layout.item_article_detail, null);
				ImageView voice_image = (ImageView)view.findViewById(R.id.voice_image);
				TextView tv_item_title = (TextView)view.findViewById(R.id.tv_item_title);
				TextView tv_jifen = (TextView)view.findViewById(R.id.tv_jifen);
				TextView tv_dianjiliang = (TextView)view.findViewById(R.id.dianji_tv);
				TextView article_item_info_tv = (TextView)view.findViewById(R.id.article_item_info_tv);
				
				// Only the type 3 row hides its image when img is empty; the other rows always
				// pass img to the bitmap loader.
				if (!(TextUtils.isEmpty(course.img))) {
					BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
					bitmapUtils.display(voice_image, course.img);
				}else{
					voice_image.setVisibility(View.GONE);
				}
				tv_item_title.setText(CommonUtil.highlight(course.title, keyWord));
				tv_jifen.setText(course.teacher);
				article_item_info_tv.setText(course.info);
				// Concatenating with "" hands hot to setText as text.
				tv_dianjiliang.setText(course.hot+"");
			} else if(type==2){//文选
				view = LayoutInflater.from(context).inflate(R.layout.item_dushu_detail, null);
				ImageView voice_image = (ImageView)view.findViewById(R.id.voice_image);
				TextView tv_item_title = (TextView)view.findViewById(R.id.tv_item_title);
				TextView tv_jifen = (TextView)view.findViewById(R.id.tv_jifen);
				TextView tv_dianjiliang = (TextView)view.findViewById(R.id.tv_dianjiliang);
				TextView article_item_info_tv = (TextView)view.findViewById(R.id.article_item_info_tv);
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(voice_image, course.img);
				tv_item_title.setText(CommonUtil.highlight(course.title, keyWord));
				tv_jifen.setText(course.money);
				article_item_info_tv.setText(course.info);
				tv_dianjiliang.setText(course.hot+"");
			}else {
				view = View.inflate(context, R.layout.collect_item_layout, null);
				TextView tv_item_title = (TextView) view
						.findViewById(R.id.tv_item_title);
				TextView tv_item_describe = (TextView) view
						.findViewById(R.id.tv_item_info);
				TextView tv_dianji = (TextView) view.findViewById(R.id.tv_dianji);
				TextView tv_jiage_num = (TextView) view.findViewById(R.id.tv_jiage_num);
				TextView jifen_tv = (TextView)view.findViewById(R.id.jifen_tv);
				ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
				
				tv_item_title.setText(CommonUtil.highlight(course.title, keyWord));
				tv_item_describe.setText(course.info);
				// 设置课时，积分内容
				tv_jiage_num.setText(course.keshi+"课时");
				jifen_tv.setText(course.money);
				tv_dianji.setText(course.hot+"");
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(course_image, course.img);
			}
			
			return view;
		}
	}

}
