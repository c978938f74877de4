/*
 * Shows one topic. It reads type, ztid and a serialized ZtBean.ZtItem from the intent and requests
 * getZTShow. It then fills a NonScrollListView: row 0 is a header image and every later row is a
 * course. The activity and MyAdapter share the courseItems list, so every course position is
 * offset by one from its list index. Tapping a course opens VideoPlayActivity. A failed load shows
 * an error layout that retries the same request when tapped.
 */
package com.bradador;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.base.BaseActivity;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.ZhuantiItemBean;
import com.bradador.bean.ZtBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.HttpUtils;
import com.bradador.view.NonScrollListView;
import com.bradador.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeKZQSActivity extends BaseActivity {
	private NonScrollListView listView;
    /**
     * Overwritten in initData; Bundle.getInt returns 0 when the key is absent.
     */
    private int type=0;
    ZtBean.ZtItem ztItem;
    private TextView title;
    private LinearLayout back_ll;
    private PullToRefreshView mPullToRefreshView;
	/**
	 * The same instance is passed to MyAdapter, so loadData's addAll plus notifyDataSetChanged is
	 * enough to refresh the rows.
	 */
	private List<ZhuantiItemBean.CourseItem> courseItems;
	MyAdapter myAdapter;
	private ProgressBar progressBar;
    private ZhuantiItemBean zhuantiItemBean;
    private LinearLayout error_data_ll;
    private String ztid;//专题id
	/**
	 * For example, type 1 and ztid "12" give ...Action=getZTShow&types=1&ztid=12.
	 */
	private String getZtShowUrl(int type,String ztid){
		return "http://api.coursesite.example/getval_utf8?Action=getZTShow&types=" + type + "&ztid=" + ztid;
	}
	@Override
    public void initViews() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (NonScrollListView) findViewById(R.id.lv_listview);
		title = (TextView)findViewById(R.id.back);
		back_ll = (LinearLayout)findViewById(R.id.back_ll);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		error_data_ll = (LinearLayout)findViewById(R.id.error_data_ll);
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		courseItems = new ArrayList<ZhuantiItemBean.CourseItem>();
		myAdapter = new MyAdapter(courseItems);	
		listView.setAdapter(myAdapter);
		// Only sets the last-updated label to the current time in locale format.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header image
				if (position != 0) {
					// The header takes position 0, so a tap at position 3 maps to courseItems
					// index 2.
					ZhuantiItemBean.CourseItem courseItem = courseItems.get(position - 1);
	                Intent intent = new Intent(HomeKZQSActivity.this, VideoPlayActivity.class);
	                Bundle bundle = new Bundle();
	                // The course is copied into a CourseListBean.CourseItem so it can travel in
	                // the bundle as a Serializable under "video_item".
	                CourseListBean.CourseItem videoItem = new CourseListBean.CourseItem(courseItem.kc_id,
	 					   courseItem.title, courseItem.img,
	 					   courseItem.info,courseItem.money
	 					   );
	 				bundle.putSerializable("video_item", videoItem);
	                
	                intent.putExtra("type", 0);
	                // Concatenating with "" turns kc_id into a String extra.
	                intent.putExtra("kc_id", courseItem.kc_id+"");
	                intent.putExtra("image", courseItem.img);
	                intent.putExtra("title", courseItem.title);
	                intent.putExtras(bundle);
	                startActivity(intent);
				}
			}
		});
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.home_kzqs);
	}
	@Override
	public void initData() {
		// The extras must carry either "ztid" or "item_click_zt"; loadData falls back to the
		// item's ztid when "ztid" is null.
		Bundle bundle = getIntent().getExtras();
		type =  bundle.getInt("type");
		ztItem =  (ZtBean.ZtItem)bundle.getSerializable("item_click_zt");
		ztid = bundle.getString("ztid");
		progressBar.setVisibility(View.VISIBLE);
		// The list stays hidden until courses arrive. If the topic has no courses it stays hidden,
		// though the title is still set.
		mPullToRefreshView.setVisibility(View.GONE);
		loadData();
	}
	private void loadData(){
		HttpUtils utils = new HttpUtils();
		// An explicit ztid takes precedence over the one inside ztItem.
		utils.sendGet(this, getZtShowUrl(type,ztid!=null?ztid:ztItem.ztid), ZhuantiItemBean.class, utils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				progressBar.setVisibility(View.GONE);
				zhuantiItemBean = (ZhuantiItemBean) obj;
				List<ZhuantiItemBean.CourseItem> course = zhuantiItemBean.Course;
				// The title is set before the course check, so it appears even for an empty topic.
				title.setText(zhuantiItemBean.ZTtitle);
				if (course != null && course.size()>0) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					// Appends rather than replaces, so every successful load adds rows to whatever
					// the list already holds.
					courseItems.addAll(zhuantiItemBean.Course);
					myAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				
				progressBar.setVisibility(View.GONE);
				error_data_ll.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				// A fresh retry listener is set on each error. A tap hides the error layout, shows
				// the spinner and repeats the same request.
				error_data_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						loadData();
					}
				});
			}
			
			
			// Reports false to the base callback for this request.
			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});
	}
	 /**
	  * Row 0 is the header image; row n shows courseItems[n-1]. With 4 courses the count is 5.
	  */
	 private class MyAdapter extends BaseAdapter{

			private List<ZhuantiItemBean.CourseItem> courseItems;
			ImageView iv;
			public MyAdapter(List<ZhuantiItemBean.CourseItem> courseItems) {
				this.courseItems = courseItems;
			}
			@Override
			public int getCount() {
				// one extra row for the header image
				return courseItems.size()+1;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the course.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (position == 0) {
					// The header image URL comes from the loaded zhuantiItemBean, not from the
					// course list.
					view = LayoutInflater.from(HomeKZQSActivity.this).inflate(R.layout.home_kzqs_top_iv, null);
					iv = (ImageView) view.findViewById(R.id.iv_top);
					 BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
					bitmapUtils.display(iv, zhuantiItemBean.imgURL);
				}else{
					// A new view is inflated each call, because convertView is ignored and the
					// header and course rows use different layouts.
					view = LayoutInflater.from(HomeKZQSActivity.this).inflate(R.layout.item_course_detail, null);
					ZhuantiItemBean.CourseItem courseItem = courseItems.get(position - 1);
					ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
					TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
					TextView tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
					TextView tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
					TextView right_tv = (TextView) view.findViewById(R.id.right_tv);
					 BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
					bitmapUtils.display(course_image, courseItem.img);
					tv_item_title.setText(courseItem.title);
					tv_jifen.setText(courseItem.money+"积分");
					tv_keshi.setText(courseItem.keshi + "课时");
					// Appending "" makes setText take a CharSequence, so a number can never be
					// treated as a resource id.
					right_tv.setText(courseItem.hot+"");
				}
				return view;
			}
			
		}

}
