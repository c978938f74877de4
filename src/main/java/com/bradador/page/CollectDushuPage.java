/*
 * Shows the user's saved items from a paged endpoint in a pull-to-refresh list and opens an item's
 * detail screen on tap. loadData fetches page 1 and creates the adapter, refresh replaces the list
 * with page 1 again, and load-more appends the next page. All three build their request from
 * pageIndex at call time, so each callback sets or restores pageIndex to the next page to ask for.
 * The adapter and the page share one course list, so rows change by editing that list and calling
 * notifyDataSetChanged.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity;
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
import com.bradador.utils.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class CollectDushuPage extends BasePage {

	@ViewInject(R.id.lv_pinglun)
	private XListView xListView;
	private UserBean userBean;
	protected TuijianAdapter tuijianAdapter;
	CollectBean collectBean;
	/**
	 * The same list object the adapter holds; refresh clears and refills it, and load-more appends
	 * to it.
	 */
	List<CollectBean.CourseItem> course;
	private int savedPageIndex;
	/**
	 * The page the next request will ask for: 1 before any load, 2 after page 1 arrives, and one
	 * more after each appended page.
	 */
	private int pageIndex = 1;//页码
	
	//构造方法
	public CollectDushuPage(Context ct) {
		super(ct, R.layout.collect_shipin_page);
	}
	
	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);//注入view和事件
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ct, DushuItemActivity.class);
				// Click positions run one ahead of the course list, so position 1 reads index 0;
				// the text kc_id is parsed to an int both for the extra and for the CourseListBean
				// item in the bundle.
				intent.putExtra("kc_id", Integer.parseInt(course.get(position - 1).kc_id));
				Bundle bundle = new Bundle();
				bundle.putSerializable("video_item", new CourseListBean.CourseItem(
						Integer.parseInt(course.get(position - 1).kc_id), course.get(position - 1).title, course.get(position - 1).img,course.get(position - 1).info,course.get(position - 1).money));
				intent.putExtras(bundle);
				ct.startActivity(intent);
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new IXListViewListener() {
			
			//下拉刷新
			@Override
			public void onRefresh() {
				// 刷新时第一页
				savedPageIndex = pageIndex;
				// Set before getCollectUrl is called, because the URL reads pageIndex at the
				// moment it is built.
				pageIndex = 1;
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object object) {
						// 方法一：刷新时，把加载标记改回 2
						pageIndex = 2;
						collectBean = (CollectBean) object;
						List<CollectBean.CourseItem> pageItems = collectBean.Course;
						if (tuijianAdapter == null) { // the first load failed: this is the first list
							course = new ArrayList<CollectBean.CourseItem>();
							tuijianAdapter = new TuijianAdapter(ct, course);
							xListView.setAdapter(tuijianAdapter);
						}
						// Clearing the shared list instead of replacing it keeps the adapter on
						// the same object, so one notifyDataSetChanged shows page 1 alone.
						course.clear();
						course.addAll(pageItems);
						tuijianAdapter.notifyDataSetChanged();// 数据适配器更新
						xListView.stopRefresh(); //停止刷新
						// The load-more state follows the server's page_all and page_now.
						xListView.setIdLoadMore(collectBean.page_all,collectBean.page_now);
					}
					

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(ct, "刷新失败", 3000).show();
						// 出现错误，页码还原
						pageIndex = savedPageIndex;
						xListView.stopRefresh(); //停止刷新
					}
				});

			}

			@Override
			public void onLoadMore() {
				// nothing has loaded yet (the first load failed): no page to add
				if (collectBean == null || pageIndex > collectBean.page_all) {
					// With page_all 3, loading pages 1 to 3 leaves pageIndex at 4, which exceeds
					// 3, so no request is sent and the footer is just stopped.
					Toast.makeText(ct, "没有更多数据", 3000).show();
					xListView.stopLoadMore(); //停止加载
					return;
				}
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object object) {
						// 加载成功
						collectBean = (CollectBean) object;
						List<CollectBean.CourseItem> pageItems = collectBean.Course;
						course.addAll(pageItems);
						tuijianAdapter.notifyDataSetChanged();// 数据适配器更新
						xListView.stopLoadMore(); //停止加载
						// pageIndex advances only after a page arrives, so a failed load-more asks
						// for the same page next time.
						pageIndex++;
						xListView.setIdLoadMore(collectBean.page_all,collectBean.page_now);// 更新标志
					}
					

					@Override
					public void LoadError() {
						super.LoadError();
						Toast.makeText(ct, "加载失败", 3000).show();
						xListView.stopLoadMore(); //停止加载
					}
				});
			}
		});
		
	}

	@Override
	public void loadData() {
		// userBean is first read here and getCollectUrl needs it, so refresh and load-more rely on
		// loadData having run.
		userBean = UserInfoUtil.getUser();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getCollectUrl(), CollectBean.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object object) {
				// This request asked for page 1, so the next load-more must ask for page 2.
				pageIndex = 2;
				loadSucess = true;
				loadEnd();
				collectBean = (CollectBean) object;
				course = collectBean.Course;
				// With no items no adapter is set and the list is hidden, leaving tuijianAdapter
				// null, which is the case the refresh callback checks for.
				if (course.size() == 0) {
					Toast.makeText(ct, "你还没有收藏喔", 3000).show();
					xListView.setVisibility(View.INVISIBLE);
				}else{
					tuijianAdapter = new TuijianAdapter(ct, course);
					xListView.setAdapter(tuijianAdapter);
					xListView.setIdLoadMore(collectBean.page_all,collectBean.page_now);
				}
			}
			

			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
			}
		});
	}
	
	private String getCollectUrl() {
		// The acode is the lowercase MD5 of username followed by zcode, and page comes from
		// pageIndex at call time.
		return "http://api.service.example/getval_utf8?Action=getFavorite&types=2"
				+"&acode="+CommonUtil.md5(userBean.username+userBean.zcode).toLowerCase()+"&uid="+userBean.username+"&page="+pageIndex;
	}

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
			CollectBean.CourseItem courseItem = courseItems.get(position);

			// Each row is inflated fresh, ignoring the passed-in view, and its image is loaded
			// through the shared BitmapUtils from BitmapHelp.
			view = LayoutInflater.from(context).inflate(R.layout.item_dushu_detail, null);
			ImageView voice_image = (ImageView) view.findViewById(R.id.voice_image);
			TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			TextView tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
			TextView tv_dianjiliang = (TextView) view.findViewById(R.id.tv_dianjiliang);
			TextView article_item_info_tv = (TextView) view.findViewById(R.id.article_item_info_tv);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(voice_image, courseItem.img);
			tv_item_title.setText(courseItem.title);
			tv_jifen.setText(courseItem.money);
			article_item_info_tv.setText(courseItem.info);
			// Appending an empty string hands setText a string whatever type hot has.
			tv_dianjiliang.setText(courseItem.hot + "");
			return view;
		}

	}

}
