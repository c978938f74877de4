/*
 * Shows a paged list of courses for one category, fetched as CourseListBean over HTTP, with
 * pull-to-refresh, load-more, a sort popup and a category popup. initData reads the category from
 * the intent, wires the listeners, binds the adapter to the shared courseItems list, then starts
 * the first load. loadAgain, onRefresh and onLoadMore each build their request with getPaixunUrl
 * from courseCatogry.id, the current sort key and pageIndex, then change courseItems in place.
 * pageIndex always holds the next page to ask for, so each callback that changes the list also
 * moves or restores it.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Receives pull-to-refresh and load-more callbacks from XListView and the six sort callbacks from
 * PaixuListener; each sort callback leads to a full reload through loadAgain.
 */
public class ListArticleActivity extends BaseActivity implements XListView.IXListViewListener ,PaixuListener{
	private static final String TAG="ListArticleActivity";
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.main_content_ll)
	private LinearLayout main_content_ll;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	@ViewInject(R.id.zhichang_rl)
	private RelativeLayout zhichang_rl;
	@ViewInject(R.id.pop_smart)
	private ImageView pop_smart;
	
	
	@ViewInject(R.id.zonghepaiming_rl)
	private RelativeLayout zonghepaiming_rl;
	@ViewInject(R.id.pop_smart_pai)
	private ImageView pop_smart_pai;
	@ViewInject(R.id.zonghepaiming)
	private TextView zonghepaiming;
	//listview 
	@ViewInject(R.id.lv_voice_detail)
	private XListView lv_voice_detail;
	@ViewInject(R.id.no_data_ll)
	private LinearLayout no_data_ll;
	@ViewInject(R.id.zhichangjineng)
	private TextView zhichangjineng;
	
	//数据
	private List<CourseListBean.CourseItem> courseItems;
	private CourseDetailAdapter courseDetailAdapter;
	private SelectCoursePop selectCoursePop;
	private SelectCoursePaiPop selectCoursePaiPop;
	
	
	/**
	 * Category tree handed to SelectCoursePop; when it is null or its t_list is empty, tapping the
	 * category bar opens no popup.
	 */
	private SelectCourseType leibie_course;
	/**
	 * Current category; its id goes into every request, so it must be set before any load runs.
	 */
	private SelectCourseType.CourseCatogry courseCatogry;
	/**
	 * Next page to request, counted from 1.
	 */
	private  int pageIndex=1;
	/**
	 * pageIndex as it was before a refresh, put back if that refresh fails.
	 */
	private int savedPageIndex;
	/**
	 * Sort key sent as the order parameter; null sends an empty order.
	 */
	private String paixu;
	@ViewInject(R.id.show_menu_ll)
	private LinearLayout show_menu_ll;
	@ViewInject(R.id.main_menu_line)
	private View main_menu_line;
	
	
	/**
	 * Current sort choice, passed to the sort popup each time it opens; the sort callbacks set it
	 * to 0, 2, 3, 4, 5 or 6.
	 */
	private int paixu_tag=0;

	
	/**
	 * Only changes the page the next request uses; it starts no load.
	 */
	public void setPageIndex(int pageIndex){
		this.pageIndex=pageIndex;
	}
	public void setCourseCatogry(SelectCourseType.CourseCatogry courseCatogry){
		this.courseCatogry=courseCatogry;
	}

	@Override
	public void initViews() {
	}
	
	
	/**
	 * Reloads the current category at whatever page pageIndex holds; from initData that is 1.
	 */
	public void loadAgains(){
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	/**
	 * Full reload: hides the list and the empty view behind the spinner, and on success replaces
	 * the whole list rather than appending.
	 */
	private void loadAgain(String url){
		progressBar1.setVisibility(View.VISIBLE);
		lv_voice_detail.setVisibility(View.INVISIBLE);
		no_data_ll.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.sendGet(this, url, CourseListBean.class, httpUtils.new HttpCallBack(){
			@Override
			public void LoadSuccess(Object t) {
				// Set to 2 whatever page was requested, so the next load-more asks for page 2.
				pageIndex=2;
				courseListBean=(CourseListBean) t;
				progressBar1.setVisibility(View.INVISIBLE);
				main_content_ll.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.INVISIBLE);
				// A null result counts as a failed request: a toast is shown and the content area
				// is hidden.
				if(courseListBean==null){
				  Toast.makeText(ListArticleActivity.this, "请求失败", 3000).show();;
				  main_content_ll.setVisibility(View.INVISIBLE);
				}else{
					List<CourseListBean.CourseItem> pageItems= courseListBean.Course;
					// An empty page shows no_data_ll in place of the list, and courseItems keeps
					// its old rows.
					if(pageItems.size()>0){
						lv_voice_detail.setVisibility(View.VISIBLE);
						courseItems.clear();
						courseItems.addAll(pageItems);
						courseDetailAdapter.notifyDataSetChanged();
						lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
					}else{
						lv_voice_detail.setVisibility(View.INVISIBLE);
						no_data_ll.setVisibility(View.VISIBLE);
					}
				}
				
			}
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				main_content_ll.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				
				// Tapping the error area retries with the same URL inputs, since pageIndex and the
				// sort key are unchanged by the failure.
				error_data_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
					}
				});
			}
			@Override
			public boolean isLoadErrorDialog(){
				return false;
			}
		});
		
		
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_list_article);
		ViewUtils.inject(this);
	}
	
	CourseListBean courseListBean;
	// menu 栏目显示
	@Override
	public void initData() {
		Bundle bundle= getIntent().getExtras();
		// Expects the extras "current_item" and "leibie_course"; the first is used by every
		// request.
		courseCatogry=(SelectCourseType.CourseCatogry) bundle.getSerializable("current_item");
		leibie_course= (SelectCourseType) bundle.getSerializable("leibie_course");
		
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A new sort popup is built on each tap so it opens with the current paixu_tag; the arrow
		// and label turn green while it is open and go back to black on dismiss.
		zonghepaiming_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_smart_pai.setBackgroundResource(R.drawable.up_smart);
				zonghepaiming.setTextColor(Color.parseColor("#0A7409"));
				selectCoursePaiPop=new SelectCoursePaiPop(ListArticleActivity.this,paixu_tag);
				selectCoursePaiPop.showAsDropDown(main_menu_line,0,0);
				selectCoursePaiPop.setPaixuListener(ListArticleActivity.this);
				selectCoursePaiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						pop_smart_pai.setBackgroundResource(R.drawable.buttom_smart);
						zonghepaiming.setTextColor(Color.parseColor("#000000"));
					}
				});
			}
		});
		
		
		// Same highlight pattern as the sort bar, but the popup is given the category tree and the
		// current category.
		zhichang_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				pop_smart.setBackgroundResource(R.drawable.up_smart);
				zhichangjineng.setTextColor(Color.parseColor("#0A7409"));
				if(leibie_course!=null&&leibie_course.t_list.size()>0){
					selectCoursePop=new SelectCoursePop(ListArticleActivity.this,leibie_course,courseCatogry);
					selectCoursePop.showAsDropDown(main_menu_line,0,0);
					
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
		
		
		
		// The adapter keeps this same list object, so every load changes it in place and then
		// calls notifyDataSetChanged.
		courseItems = new ArrayList<CourseListBean.CourseItem>();
		courseDetailAdapter=new CourseDetailAdapter(this, courseItems);
		lv_voice_detail.setAdapter(courseDetailAdapter);
		
		lv_voice_detail.setPullLoadEnable(true);
		lv_voice_detail.setXListViewListener(this);
		lv_voice_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ListArticleActivity.this,ArticleItemActivity.class);
				// Positions are read one lower because the list's first row, position 0, is not a
				// course: tapping the first course gives position 1 and reads index 0.
				intent.putExtra("kc_id", courseItems.get(position-1).kc_id);
				Bundle bundle=new Bundle();
				bundle.putSerializable("video_item",courseItems.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Runs after the adapter and listeners are in place, so the response always has a list to
		// fill.
		loadAgains();
		
	}
	@Override
	public void onRefresh() {
		Debug.d(TAG, "onRefresh()-----------");
		savedPageIndex=pageIndex;
		pageIndex=1;
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id,pageIndex), CourseListBean.class, httpUtils.new HttpCallBack(){
			@Override
			public void LoadSuccess(Object t) {
				// Routing a null result to LoadError both restores pageIndex and stops the refresh
				// animation.
				if(t==null){
					// an empty answer, as in loadAgain: the refresh failed
					LoadError();
					return;
				}
				pageIndex=2;
				courseListBean=(CourseListBean) t;
				List<CourseListBean.CourseItem> pageItems= courseListBean.Course;
				courseItems.clear();
				courseItems.addAll(pageItems);
				courseDetailAdapter.notifyDataSetChanged();
				lv_voice_detail.stopRefresh();
				lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
			}
			@Override
			public void LoadError() {
				super.LoadError();
				Toast.makeText(ListArticleActivity.this, "刷新失败", 3000).show();
				pageIndex=savedPageIndex;
				lv_voice_detail.stopRefresh();
			}
			@Override
			public boolean isLoadErrorDialog(){
				return false;
			}
		});
	}
	@Override
	public void onLoadMore() {
		Debug.d(TAG, "onLoadMore()-----------");
		// Uses the page count from the last successful response. For example, with page_all 3 and
		// pageIndex 4, no request is sent and only the toast shows.
		if(pageIndex>courseListBean.page_all){
			Toast.makeText(this, "没有更多数据", 3000).show();
			lv_voice_detail.stopLoadMore();
		}else{
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.sendGet(this, getPaixunUrl(courseCatogry.id,pageIndex), CourseListBean.class, httpUtils.new HttpCallBack(){
				@Override
				public void LoadSuccess(Object t) {
					if(t==null){
						// an empty answer, as in loadAgain: the load failed
						LoadError();
						return;
					}
					courseListBean=(CourseListBean) t;
					List<CourseListBean.CourseItem> pageItems= courseListBean.Course;
					// Appends, unlike loadAgain and onRefresh, which replace the rows.
					courseItems.addAll(pageItems);
					courseDetailAdapter.notifyDataSetChanged();
					lv_voice_detail.stopLoadMore();
					// Advanced only on success, so a failed page is asked for again on the next
					// load-more.
					pageIndex++;
					lv_voice_detail.setIdLoadMore(courseListBean.page_all,courseListBean.page_now);
				}
				@Override
				public void LoadError() {
					super.LoadError();
					// pageIndex is left as it was, so the same page is retried.
					Toast.makeText(ListArticleActivity.this, "加载失败", 3000).show();
					lv_voice_detail.stopLoadMore();
				}
				@Override
				public boolean isLoadErrorDialog(){
					return false;
				}
			});
		}
	}
	/**
	 * Each sort callback sets its tag, goes back to page 1, sets the sort key and reloads in full;
	 * this one clears the key, so the order parameter is sent empty.
	 */
	@Override
	public void zonghe() {
		paixu_tag=0;
		pageIndex=1;
		setPaixu(null);
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	
	@Override
	public void remen() {
		paixu_tag=2;
		pageIndex=1;
		setPaixu("hot");
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	@Override
	public void zuixin() {
		paixu_tag=3;
		pageIndex=1;
		setPaixu("time");
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	@Override
	public void pinfen() {
		paixu_tag=4;
		pageIndex=1;
		setPaixu("score");
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	@Override
	public void dizeng() {
		// The tag here is 6 and dijian's is 5, so the tag values do not follow the order of the
		// methods.
		paixu_tag=6;
		pageIndex=1;
		setPaixu("moneyUP");
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	@Override
	public void dijian() {
		paixu_tag=5;
		pageIndex=1;
		setPaixu("moneyDown");
		loadAgain(getPaixunUrl(courseCatogry.id,pageIndex));
	}
	
	/**
	 * The parameter pageIndex hides the field of the same name. For example, with tid 7, paixu
	 * "hot" and page 2, the query ends in "Tid=7&order=hot&page=2"; with paixu null it ends in
	 * "order=&page=2".
	 */
	private String getPaixunUrl(int tid,int pageIndex){
		if(paixu!=null){
			return "http://api.coursehub.example/getval_utf8?Action=GetCourseList&types=3&Tid="+tid+"&order="+paixu+"&page="+pageIndex;
		}else{
			return "http://api.coursehub.example/getval_utf8?Action=GetCourseList&types=3&Tid="+tid+"&order=&page="+pageIndex;
		}
		
	}
	private void setPaixu(String paixu){
		this.paixu=paixu;
	}
	/**
	 * Reads the list it was given, which is the activity's courseItems, so it needs no refresh of
	 * its own beyond notifyDataSetChanged.
	 */
	class CourseDetailAdapter extends BaseAdapter{
		private List<CourseListBean.CourseItem> courseItems;
		private Context context;
		public CourseDetailAdapter(Context context, List<CourseListBean.CourseItem> courseItems) {
			this.courseItems=courseItems;
			this.context=context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseListBean.CourseItem courseItem =courseItems.get(position);
			// Inflates a new row on every call and ignores convertView, so nothing from a recycled
			// row, such as an image hidden with GONE, carries over.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_article_detail, null);
			ImageView voice_image=(ImageView)convertView.findViewById(R.id.voice_image);
			TextView tv_item_title=(TextView)convertView.findViewById(R.id.tv_item_title);
			TextView tv_jifen=(TextView)convertView.findViewById(R.id.tv_jifen);
			TextView tv_dianjiliang=(TextView)convertView.findViewById(R.id.dianji_tv);
			TextView article_item_info_tv=(TextView)convertView.findViewById(R.id.article_item_info_tv);
			if(!TextUtils.isEmpty(courseItem.img)){
				BitmapUtils bitmapUtils= BitmapHelp.getBitmapUtils();
				bitmapUtils.display(voice_image, courseItem.img);
			}else{
				// With no image URL the image view is removed from the layout rather than left
				// blank.
				voice_image.setVisibility(View.GONE);
			}
			tv_item_title.setText(courseItem.title);
			tv_jifen.setText(courseItem.teacher);
			article_item_info_tv.setText(courseItem.info);
			// Converted to a String because setText with an int would be read as a resource id.
			tv_dianjiliang.setText(courseItem.hot+"");
			return convertView;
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
			// The id is just the position, so it shifts whenever the list is reloaded.
			return position;
		}
	}
}
