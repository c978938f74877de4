/*
 * Builds the app's home screen: a rolling banner of slides with indicator dots, a grid of featured
 * courses, a grid of recommended courses, and shortcut tiles that open other screens. Loading runs
 * as a chain of three network requests. initView calls initScrollView, which fetches the slides; a
 * successful slide load fetches the featured list, and that success fetches the recommended list.
 * Any failure stops the chain and clears the inherited isChange flag, which is set true again only
 * when a slide load starts or the recommended list arrives. refresh restarts the chain from the
 * slides once a first load has begun.
 */
package com.bradador.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.HomeKZQSActivity;
import com.bradador.HomeKzdrActivity;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.SearchActivity;
import com.bradador.ToSignActivity;
import com.bradador.TuijianListActivity;
import com.bradador.VideoPlayActivity;
import com.bradador.WebActivity;
import com.bradador.base.BaseFragment;
import com.bradador.base.MyBaseAdapter;
import com.bradador.bean.CourseList;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SlidesList;
import com.bradador.bean.UserBean;
import com.bradador.net.ErrorMsgBean;
import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestAbstractCallBack;
import com.bradador.net.HttpRequestVo;
import com.bradador.net.JSONParser;
import com.bradador.service.HomeService;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.NonScrollGridView;
import com.bradador.view.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "HomeFragment";
	/**
	 * Request code sent with the login screen from onClick, so a result delivered back to this
	 * fragment can be matched to the sign-in tile.
	 */
	private static final int request_tuijian = 1;
	private View view;
	/**
	 * 轮播图
	 */
	private LinearLayout top_news_viewpager; // 头条新闻 滚动栏
	/**
	 * 底部小圆点
	 */
	private LinearLayout dots_ll;
	private RollViewPager mViewPage;
	private List<View> myDotList;
	private List<String> imageUrlList;
	Intent Kintent;
	private Activity activity;
	private NonScrollGridView gv_baifenke;
	private TextView to_sign_tv;
	private LinearLayout tv_home_kzdr;
	private LinearLayout tv_home_zccn;
	private LinearLayout tv_home_shyq;
	private LinearLayout tv_home_qypx;
	private GridView ll_tuijianke;
	private ImageButton search_ibn;
	private BaiFenkeAdapter baiFenkeAdapter;
	private RelativeLayout tuijian_course_rl;
	private HomeService homeService;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Toast.makeText(ct, "aaa", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept for building intents, HomeService and request objects, which are
		// created after attachment, some of them inside network callbacks.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// The inherited isLoad flag stops a second inflate: once set, later calls return the same
		// cached view with its listeners and adapters intact.
		if (!isLoad) {
			view = inflater.inflate(R.layout.frag_home, null);

			to_sign_tv = (TextView) view.findViewById(R.id.to_sign_tv);
			tv_home_kzdr = (LinearLayout) view.findViewById(R.id.tv_home_kzdr);
			tv_home_kzdr.setOnClickListener(this);
			tv_home_zccn = (LinearLayout) view.findViewById(R.id.tv_home_zccn);
			tv_home_zccn.setOnClickListener(this);
			tv_home_shyq = (LinearLayout) view.findViewById(R.id.tv_home_shyq);
			tv_home_shyq.setOnClickListener(this);
			tv_home_qypx = (LinearLayout) view.findViewById(R.id.tv_home_qypx);
			tv_home_qypx.setOnClickListener(this);
			gv_baifenke = (NonScrollGridView) view.findViewById(R.id.gv_baifenke);

			ll_tuijianke = (GridView) view.findViewById(R.id.ll_tuijianke);
			search_ibn = (ImageButton) view.findViewById(R.id.search_ibn);
			search_ibn.setOnClickListener(this);
			to_sign_tv.setOnClickListener(this);
			tuijian_course_rl = (RelativeLayout) view.findViewById(R.id.tuijian_course_rl);
			// Must be created before initScrollView, because loadSlides immediately hands its
			// request to this service.
			homeService = new HomeService(activity);
			initScrollView();
			/**
			 * 绑定 scrollview 上的 gridview
			 */
			percentlist = new ArrayList<CourseList.Course>();
			recommendList = new ArrayList<String>();
			// The adapter must exist before the featured-course callback calls
			// notifyDataSetChanged on it.
			baiFenkeAdapter = new BaiFenkeAdapter(ct, percentlist);
			gv_baifenke.setAdapter(baiFenkeAdapter);
			isLoad = true;

			tuijian_course_rl.setOnClickListener(this);

			gv_baifenke.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the shared list, so the position matches what the adapter displayed.
					// kc_id is a string here, and parseInt throws NumberFormatException if it is
					// not a plain integer, e.g. "12a".
					CourseList.Course course = percentlist.get(position);
					Intent intent = new Intent(activity, VideoPlayActivity.class);
					Bundle bundle = new Bundle();
					CourseListBean.CourseItem courseItem = new CourseListBean.CourseItem(Integer.parseInt(course.kc_id),
							course.title, course.img, course.info, course.kc_money);
					bundle.putSerializable("video_item", courseItem);
					// The course is passed twice: as separate type, kc_id, image and title extras,
					// and as a serialized item under video_item.
					intent.putExtra("type", 0);
					intent.putExtra("kc_id", course.kc_id);
					intent.putExtra("image", course.img);
					intent.putExtra("title", course.title);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Second step of the chain, started only from a successful slide load. Fetches the featured
	 * list, which JSONParser turns into a CourseList.
	 */
	private void loadPercent() {
		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = activity;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		requestVo.requestUrl = "http://api.chinaplat.com/getval_utf8?Action=GetCourse100";
		requestVo.parser = new JSONParser(CourseList.class);
		HttpAPI.getInstance(activity).doHttpRequest(requestVo, new HttpRequestAbstractCallBack(activity) {
			@Override
			public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
				super.onFailureCallBack(errorMsgBean);
				isChange = false;
			}

			@Override
			public void onSuccessCallBack(Object object) {
				CourseList courseList = (CourseList) object;
				// Replacing the field is enough for the grid, because BaiFenkeAdapter reads the
				// outer percentlist field. notifyDataSetChanged then redraws the grid with the new
				// size.
				percentlist = courseList.Course;
				baiFenkeAdapter.notifyDataSetChanged();
				super.onSuccessCallBack(object);
				// Chained here so the recommended grid is requested only after the featured
				// courses arrive.
				initTj(); // 加载推荐课程
			}
		});
	}

	/**
	 * Last step of the chain. Each success builds a new TjAdapter over the fresh list rather than
	 * updating the old one. It then sets isChange true, marking a full successful load.
	 */
	private void initTj() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(activity, getTjCourseUrl(), CourseListBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object o) {
				courseListBean = (CourseListBean) o;
				courseItems = courseListBean.Course;
				ll_tuijianke.setAdapter(new TjAdapter(courseItems));
				isChange = true;
			}

			@Override
			public void LoadError() {
				super.LoadError();
				isChange = false;
			}
		});
	}

	private List<CourseListBean.CourseItem> courseItems;
	CourseListBean courseListBean;
	LinearLayout header;

	private String getTjCourseUrl() {
		return "http://api.chinaplat.com/getval_utf8?Action=GetTJCourseList&page=";
	}

	List<CourseList.Course> percentlist;

	/**
	 * Grid adapter for recommended courses, backed by the list passed to its constructor.
	 */
	private class TjAdapter extends BaseAdapter {
		private List<CourseListBean.CourseItem> courseItems;

		public TjAdapter(List<CourseListBean.CourseItem> courseItems) {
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
			// A new row is inflated on every call and convertView is not reused. Each row's click
			// listener is therefore bound to the item at this position.
			View view = View.inflate(activity, R.layout.home_item_course_detail, null);
			final CourseListBean.CourseItem courseItem = courseItems.get(position);
			view.findViewById(R.id.tj_item_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VideoPlayActivity.class);
					intent.putExtra("type", 0);
					// kc_id is an int on this item, so it is converted to a string to match the
					// extra sent from the featured grid.
					intent.putExtra("kc_id", String.valueOf(courseItem.kc_id));
					intent.putExtra("image", courseItem.img);
					intent.putExtra("title", courseItem.title);
					Bundle bundle = new Bundle();
					bundle.putSerializable("video_item", courseItem);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			initItemView(view, courseItem);
			return view;
		}
	}

	/**
	 * Fills one recommended row: the image from its URL through the shared BitmapUtils, the title,
	 * the info, the click count, and the lesson count with the 课时 suffix. For example, keshi 12
	 * shows "12课时".
	 */
	private void initItemView(View view, CourseListBean.CourseItem item) {
		ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
		TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
		TextView tv_item_info = (TextView) view.findViewById(R.id.tv_item_info);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.display(course_image, item.img);
		tv_item_title.setText(item.title);
		tv_item_info.setText(item.info);

		TextView tv_dianjiliang = (TextView) view.findViewById(R.id.tv_dianjiliang);
		TextView tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
		tv_dianjiliang.setText(String.valueOf(item.hot));
		tv_keshi.setText(item.keshi + "课时");
	}

	public void initScrollView() {
		// The view must already be inflated, so this runs only from initView, after the inflate.
		top_news_viewpager = (LinearLayout) view.findViewById(R.id.top_news_viewpager); // 获取焦点图片（轮播图）布局
		dots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);
		loadSlides();
	}

	List<String> recommendList;

	/**
	 * Set by loadSlides; refresh does nothing until a first slide load has started.
	 */
	private boolean hasFirstLoad = false;

	private void loadSlides() {
		hasFirstLoad = true;
		// Raised at the start of every load; the failure callbacks further down the chain lower it
		// again.
		isChange = true;
		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = activity;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		requestVo.requestUrl = "http://api.chinaplat.com/getval_utf8?Action=GetSlides";
		requestVo.parser = new JSONParser(SlidesList.class);
		homeService.getSlides(requestVo, new HttpRequestAbstractCallBack(activity) {

			@Override
			public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
				super.onFailureCallBack(errorMsgBean);
				isChange = false;
			}

			@Override
			public void onSuccessCallBack(Object object) {
				SlidesList slidesList = (SlidesList) object;
				/**
				 * 轮播图
				 */
				initdot(slidesList.Slides.size());
				mViewPage = new RollViewPager(ct, myDotList, R.drawable.dot_focus, R.drawable.dot_normal);
				mViewPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				mViewPage.setImageUrlList(imageUrlList);
				mViewPage.setTitleList(null, null);
				mViewPage.setSlides(slidesList.Slides);
				mViewPage.startRoll(); // 滚动轮播图
				// Clearing the container first keeps a refresh from adding a second pager beside
				// the old one.
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(mViewPage);
				super.onSuccessCallBack(object);
				loadPercent();
			}
		});
	}

	/**
	 * Creates one 7dp square dot per slide; the side margins are 5 raw pixels, not dp. Dot 0
	 * starts focused, so 3 slides give focus, normal, normal. With size 0 both the list and the
	 * container end up empty.
	 */
	private void initdot(int size) {
		myDotList = new ArrayList<View>();
		dots_ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(ct, 7.0F),
					CommonUtil.dip2px(ct, 7.0F));
			View dot = new View(ct);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			myDotList.add(dot);
			dots_ll.addView(dot);

		}
	}

	@Override
	public void onClick(View v) {
		// The four tiles all open HomeKzdrActivity and differ only in the type extra: kzdr sends
		// 1, zccn 2, qypx 3 and shyq 4.
		switch (v.getId()) {
		case R.id.search_ibn:
			Kintent = new Intent(ct, SearchActivity.class);
			startActivity(Kintent);
			break;
		case R.id.to_sign_tv:
			// 如果没有登录去登陆
			if (!UserInfoUtil.isLogin()) {
				Intent loginIntent = new Intent(ct, LoginUserActivity.class);
				startActivityForResult(loginIntent, request_tuijian);
			} else {
				Kintent = new Intent(ct, ToSignActivity.class);
				startActivity(Kintent);
			}
			break;
		case R.id.tv_home_kzdr:
			Kintent = new Intent(ct, HomeKzdrActivity.class);
			Kintent.putExtra("type", 1);
			startActivity(Kintent);
			break;
		case R.id.tv_home_zccn:
			Kintent = new Intent(ct, HomeKzdrActivity.class);
			Kintent.putExtra("type", 2);
			startActivity(Kintent);
			break;
		case R.id.tv_home_shyq:
			Kintent = new Intent(ct, HomeKzdrActivity.class);
			Kintent.putExtra("type", 4);
			startActivity(Kintent);
			break;
		case R.id.tv_home_qypx:
			Kintent = new Intent(ct, HomeKzdrActivity.class);
			Kintent.putExtra("type", 3);
			startActivity(Kintent);
			break;
		case R.id.tuijian_course_rl:
			startActivity(new Intent(activity, TuijianListActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Featured grid adapter. The constructor's list argument is not stored: getCount and getView
	 * read the enclosing fragment's percentlist, so they always see the list most recently
	 * assigned by loadPercent. Its own ct field hides the inherited one.
	 */
	public class BaiFenkeAdapter extends MyBaseAdapter<Object> {
		private Context ct;
		TextView tv_bfk_title;
		BitmapUtils bitmapUtils;

		public BaiFenkeAdapter(Context ct, List<CourseList.Course> percentlist) {
			this.ct = ct;
			bitmapUtils = new BitmapUtils(ct);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated fresh for each position. The tv_bfk_title field is overwritten on
			// every call and holds only the last row's title view.
			View view = LayoutInflater.from(ct).inflate(R.layout.home_baifenke_item, null);
			tv_bfk_title = (TextView) view.findViewById(R.id.tv_bfk_title);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_baifen_url);
			tv_bfk_title.setText(percentlist.get(position).title);
			bitmapUtils.display(iv, percentlist.get(position).img);
			return view;
		}

		@Override
		public int getCount() {
			return percentlist.size();
		}

		@Override
		public Object getItem(int position) {

			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {

			return super.getItemId(position);
		}
	}

	@Override
	public void refresh(Context context) {
		// Skipped before the first load, so a refresh cannot start requests before initView has
		// created homeService and found the views.
		if (hasFirstLoad) {
			loadSlides();
		}

	}

	/**
	 * Handles a tapped slide. For pictype "web" it opens WebActivity with the link plus acode and
	 * uid parameters; any other type opens HomeKZQSActivity with picURL passed as ztid.
	 */
	public void clickScoll(SlidesList.Slides data) {
		String picType=data.pictype;
		if("web".equals(picType)){
			String sep = data.picURL.contains("?") ? "&" : "?"; // the link may have its own query
			// Default with empty acode and uid, used when no user is cached. For example, "a.html"
			// gives "a.html?acode=&uid=" and "a.html?id=3" gives "a.html?id=3&acode=&uid=".
			String url = data.picURL+ sep + "acode=&uid=";
			UserBean user = UserInfoUtil.getmCacheUser();
			if (user != null) {
				// Rebuilt from picURL rather than appended to the default, so the empty parameters
				// do not appear twice.
				url = data.picURL + sep + "acode=" + CommonUtil.getUserAcode(user) + "&uid=" + user.username;
			}
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("url",url);
			startActivity(intent);
		}else{
			Intent intent = new Intent(ct, HomeKZQSActivity.class);
			intent.putExtra("ztid", data.picURL);
			startActivity(intent);
		}
	}

}
