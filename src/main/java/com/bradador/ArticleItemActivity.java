/*
 * Shows one article in a WebView by chaining three GET requests. loaddata fetches the article
 * body; on success loadPl fetches the comments; on its success loadTuijian fetches related items,
 * fills the list and only then reveals main_content. Any failure in the chain shows error_data_ll,
 * whose click restarts the chain from loaddata. Text size (cu_size, 1 to 5) and network-image
 * blocking (type) are applied through the shared settings field, which is assigned only once the
 * article has loaded. When a courseItem was passed in, the viewed item is written to a local
 * DbUtils table keyed by kc_id.
 */
package com.bradador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ArticleBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.TuijianBean;
import com.bradador.bean.UserBean;
import com.bradador.cache.ImageCache;
import com.bradador.dialog.DayiDialog;
import com.bradador.manager.DialogManager;
import com.bradador.popwindow.WenzhangSetPop;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.share.SharePopupWindow;
import com.bradador.view.img.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleItemActivity extends BaseActivity {

	@ViewInject(R.id.article_title)
	private TextView article_title;
	@ViewInject(R.id.title_article_title)
	private TextView title_article_title;
	@ViewInject(R.id.article_teacher)
	private TextView article_teacher;
	@ViewInject(R.id.article_set)
	private ImageView article_set;
	
	@ViewInject(R.id.web)
	private WebView webView;
	@ViewInject(R.id.xiangguantuijian)
	private LinearLayout xiangguantuijian;
	
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	
	@ViewInject(R.id.main_rl)
	private RelativeLayout main_rl;
	@ViewInject(R.id.main_content)
	private RelativeLayout main_content;
	@ViewInject(R.id.main_content_below)
	private LinearLayout main_content_below;
	
	@ViewInject(R.id.has_pl_ll)
	private LinearLayout has_pl_ll;
	@ViewInject(R.id.no_pl_tv)
	private TextView no_pl_tv;
	@ViewInject(R.id.pl_content_tv)
	private TextView pl_content_tv;
	@ViewInject(R.id.pl_time_tv)
	private TextView pl_time_tv;
	@ViewInject(R.id.pl_icon_iv)
	private CircleImageView pl_icon_iv;
	@ViewInject(R.id.pl_name_tv)
	private TextView pl_name_tv;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	
	@ViewInject(R.id.share_rl)
	private RelativeLayout share_rl;
	@ViewInject(R.id.shoucang_rl)
	private RelativeLayout shoucang_rl;

	@ViewInject(R.id.pinglun_more)
	private Button pinglun_more;
	@ViewInject(R.id.back_ll)
	private RelativeLayout back_ll;
	@ViewInject(R.id.pl_ll)
	private LinearLayout pl_ll;

	@ViewInject(R.id.dayi_ll)
	private LinearLayout dayi_ll;
	@ViewInject(R.id.parent_view)
	private RelativeLayout parent_view;
	/**
	 * Read from the "kc_id" intent extra, with 0 when it is absent; it goes into every request URL
	 * and is the database key in saveArticle.
	 */
	private int kc_id;
	/**
	 * Set in loaddata only when logged in, and refreshed after the login screen returns;
	 * getUrl(true) and getCollectUrl read its username.
	 */
	private UserBean userBean;
	/**
	 * Null until the first article response arrives; the share click returns early while it is
	 * null.
	 */
	ArticleBean articleBean;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private SharePopupWindow mShare;
	/**
	 * Null until loadPl succeeds; the comment-row click uses it as its "loaded" guard.
	 */
	private List<PinglunBean.PinglunItem> pllist;
	private PinglunBean pinglunBean;
	private DbUtils dbUtils;
	/**
	 * Taken from the "video_item" extra and may be null, in which case saveArticle is skipped; the
	 * related-item click replaces it before starting the next screen.
	 */
	private CourseListBean.CourseItem courseItem;
	private ImageCache imageCache;
	/**
	 * Stays 1 in this code; only its value is appended by getPinglunListUrl.
	 */
	private int page = 1;
	/**
	 * Image mode: 1 lets network images load, 2 blocks them, and any other value leaves the
	 * WebView setting as it was.
	 */
	private int type = 2;


	WenzhangSetPop wenzhangSetPop;
	WebSettings settings;
	PopupWindow pop;


	/**
	 * handleMessage ignores the message contents. The message sent at the end of loadTuijian wires
	 * pinglun_more to PlMoreActivity with the current pinglunBean, so that button does nothing
	 * before the related items load.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pinglun_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ArticleItemActivity.this, PlMoreActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pinglunBean", pinglunBean);
					bundle.putInt("kc_id", kc_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	};


	/**
	 * Text-size step: 1 to 5, starting at 3, which webViewFDorSX maps to NORMAL.
	 */
	private int cu_size = 3;
	
	@Override
	public void initViews() {
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// dbUtils must exist before saveArticle runs; it is created here, before any request is
		// sent.
		dbUtils = DbUtils.create(this);
		dayi_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ArticleItemActivity.this, AddDYActivity.class);
				intent.putExtra("kc_id", String.valueOf(kc_id));
				// Request code 1; onActivityResult shows a DayiDialog when AddDYActivity returns
				// its RESULT_CODE.
				startActivityForResult(intent, 1);
			}
		});
		back_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		article_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetPop();
			}
		});
		
		share_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (articleBean == null) {
					return; // the article has not loaded yet
				}
				mShare = new SharePopupWindow(ArticleItemActivity.this, main_rl,false);
				// The page address is built from the article's teacher_id and kc_id, with kc_img
				// as the icon and kc_title as the title.
				String url = "http://www.courses.example/wm/WmShow_"+articleBean.teacher_id+"_"+articleBean.kc_id+".html";
				String desc = "分享知识 创造快乐，我在示例学堂...";
				String icon = articleBean.kc_img;
				String music_title = articleBean.kc_title;
				mShare.initShareContent(url, desc, icon, music_title,false,false);
				mShare.show();
			}
		});

		// 评论
		pl_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pllist == null) {
					return; // the comments have not loaded yet
				}
				Intent intent = new Intent(ArticleItemActivity.this, PlMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pinglunBean", pinglunBean);
				bundle.putInt("kc_id", kc_id);
				intent.putExtras(bundle);
				// Also request code 1. When has_pl_ll is hidden, onActivityResult reads a returned
				// "pl_item" to fill the comment preview.
				startActivityForResult(intent, 1);
			}
		});

		// 收藏
		shoucang_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, the user is sent to log in with SHOUCANG_REQUEST.
				// onActivityResult then reloads userBean but does not repeat the request, so the
				// user taps again.
				if (!UserInfoUtil.isLogin()){
					startActivityForResult(new Intent(ArticleItemActivity.this, LoginUserActivity.class),SHOUCANG_REQUEST);
				}else{
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.sendGet(ArticleItemActivity.this, getCollectUrl(), VideoPlayActivity.ResultBean.class, httpUtils.new HttpCallBack() {
						@Override
						public void LoadSuccess(Object obj) {
							VideoPlayActivity.ResultBean resultBean = (VideoPlayActivity.ResultBean) obj;
							// Only a "success" result gives feedback. Any other result is silent,
							// and errors get only the base LoadError handling.
							if ("success".equals(resultBean.result)){
								Toast.makeText(ArticleItemActivity.this, "收藏成功", 3000).show();
							}
						}

						@Override
						public void LoadError() {
							super.LoadError();
						}
					});
				}
			}
		});
	}


	private static final int SHOUCANG_REQUEST = 2;

	/**
	 * Needs userBean to be non-null; it is called only on the logged-in branch, after userBean was
	 * set in loaddata or in onActivityResult.
	 */
	private String getCollectUrl() {
		String url = "http://api.courses.example/getval_utf8?"+"Action=SaveFavorite&Acode="+CommonUtil.getUserAcode
				(userBean)+"&uid="+userBean.username+"&cid="+kc_id;
		return url;
	}

	protected void showSetPop() {
		// A new popup is built on every tap and receives this activity and the current type.
		wenzhangSetPop = new WenzhangSetPop(this, main_rl, this,type);
		wenzhangSetPop.showAtLocation(main_rl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_article_item);
		// Injection fills the @ViewInject fields from the layout that was just set, so it must
		// follow setContentView.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		kc_id = getIntent().getIntExtra("kc_id", 0);
		Bundle extras = getIntent().getExtras();
		// If "video_item" is missing, courseItem stays null and saveArticle is skipped.
		courseItem = (CourseListBean.CourseItem) extras.getSerializable("video_item");
		loaddata();
	}

	private void loaddata() {
		// The settings icon and content stay hidden until the requests succeed; loadTuijian
		// reveals main_content at the end of the chain.
		article_set.setVisibility(View.INVISIBLE);
		main_content.setVisibility(View.INVISIBLE);
		HttpUtils http = new HttpUtils();
		String url;
		// The logged-in URL adds Acode and uid to the request, and userBean is loaded first
		// because getUrl(true) reads it.
		if (UserInfoUtil.isLogin()) {
			userBean = UserInfoUtil.getUser();
			url = getUrl(true);
		} else {
			url = getUrl(false);
		}
		// The request URL doubles as the base URL, so relative links and images in kc_content
		// resolve against it.
		final String finalUrl = url;
		http.sendGet(this, url, ArticleBean.class, http.new HttpCallBack() {
			@SuppressLint("NewApi")
			@Override
			public void LoadSuccess(Object obj) {
				article_set.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.INVISIBLE);
				articleBean = (ArticleBean) obj;
				if (articleBean != null) {
					article_title.setText(articleBean.kc_title);
					title_article_title.setText(articleBean.kc_title);
					article_teacher.setText("作者:" + articleBean.teacher);
					// A stored 0 is treated as unset and becomes 2, so network images are blocked
					// unless the user chose otherwise.
					type = SharedPreferencesUtils.getInt(MyApplication.getInstance(), "image_type");
					if (type == 0) {
						type = 2;
					}
					// settings is first assigned here; initImageType and webViewFDorSX both act on
					// it.
					settings = webView.getSettings();

					initImageType();

					// Reapplies the current cu_size, so a retry keeps the size the user picked.
					webViewFDorSX(cu_size);
					webView.loadDataWithBaseURL(finalUrl, articleBean.kc_content, "text/html", "UTF-8", null);

					// Comments are requested only after the article succeeds, continuing the
					// chain.
					loadPl();
				}
			}

			@Override
			public void LoadError() {
				// Each error handler sets a fresh retry listener on error_data_ll, replacing the
				// previous one; a retry always restarts from the article request.
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				article_set.setVisibility(View.INVISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loaddata();
					}
				});
			}
			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// has_pl_ll is GONE only after loadPl got an empty list. In that case a returned "pl_item"
		// becomes the preview, and no_pl_tv is hidden. When a preview is already shown, the
		// returned comment is ignored. This check runs for every request code.
		if (has_pl_ll.getVisibility() == View.GONE){
			if (data!=null){
				Bundle bundle = data.getExtras();
				if (bundle!=null){
					PinglunBean.PinglunItem pinglunItem = (PinglunBean.PinglunItem) bundle.getSerializable("pl_item");
					pl_content_tv.setText(pinglunItem.pc_content);
					pl_time_tv.setText(pinglunItem.pl_time);
					pl_name_tv.setText(pinglunItem.nickname);
					has_pl_ll.setVisibility(View.VISIBLE);
					no_pl_tv.setVisibility(View.GONE);
					if (imageCache==null){
						imageCache = new ImageCache();
					}
					imageCache.loadBitmap(pinglunItem.userimg, new ImageCache.ImageCallBack() {
						@Override
						public void getBitmap(Bitmap bitmap) {
							pl_icon_iv.setImageBitmap(bitmap);
						}
					});
				}
			}
		}
		// The dialog is shown only when DialogManager.isNull() is true.
		if (requestCode == 1 && resultCode == AddDYActivity.RESULT_CODE) {
			if (DialogManager.isNull()) {
				DayiDialog mydialog = new DayiDialog(this);
				DialogManager.show(mydialog);
			}
		}

		// Refreshes userBean after the login screen, which getCollectUrl needs on the next tap.
		if (requestCode == SHOUCANG_REQUEST){
			userBean = UserInfoUtil.getUser();
		}
	}

	/**
	 * 加载评论
	 */
	protected void loadPl() {
		HttpUtils http = new HttpUtils();
		http.sendGet(this, getPinglunListUrl(), PinglunBean.class, http.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				error_data_ll.setVisibility(View.INVISIBLE);
				pinglunBean = (PinglunBean) obj;

				pllist = pinglunBean.pllist;

				// A null list counts as a failure: after the toast, LoadError is called directly
				// to show the error view with its retry.
				if (pllist == null) {
					Toast.makeText(ArticleItemActivity.this, "加载失败", 3000).show();
					LoadError(); // the error view, with its retry
				} else {
					// Empty list: the preview row is hidden and no_pl_tv is shown. Related items
					// are loaded in both branches.
					if (pllist.size() == 0) {
						loadTuijian();
						has_pl_ll.setVisibility(View.GONE);
						no_pl_tv.setVisibility(View.VISIBLE);
					} else {
						// Created lazily and shared with onActivityResult, whichever path runs
						// first creates it.
						if (imageCache==null){
							imageCache = new ImageCache();
						}
						// Only the first comment is previewed; its avatar is set later, in the
						// asynchronous callback.
						imageCache.loadBitmap(pllist.get(0).userimg, new ImageCache.ImageCallBack() {
							
							@Override
							public void getBitmap(Bitmap bitmap) {
								pl_icon_iv.setImageBitmap(bitmap);
							}
						});
						pl_content_tv.setText(pllist.get(0).pc_content);
						pl_time_tv.setText(pllist.get(0).pl_time);
						pl_name_tv.setText(pllist.get(0).nickname);
						loadTuijian();
					}
				}
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loaddata();
					}
				});
				
			}
			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});
		
	}

	/**
	 * 加载推荐
	 */
	protected void loadTuijian() {
		HttpUtils http = new HttpUtils();
		http.sendGet(this, getTuijianUrl(), TuijianBean.class, http.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				error_data_ll.setVisibility(View.INVISIBLE);
				// The item is recorded each time the related request succeeds, but only when
				// courseItem is known.
				if (courseItem != null){
					saveArticle();
				}
				progressBar1.setVisibility(View.INVISIBLE);
				// main_content becomes visible only here, so the article stays hidden until all
				// three requests succeed.
				main_content.setVisibility(View.VISIBLE);
				TuijianBean tuijianBean = (TuijianBean) obj;
				List<TuijianBean.SameCourseItem> sameCourse = tuijianBean.sameCourse;
				for (int i = 0; i < sameCourse.size(); i++) {
					final TuijianBean.SameCourseItem sameCourseItem = sameCourse.get(i);
					View view = LayoutInflater.from(ArticleItemActivity.this).inflate(R.layout.item_article_detail, null);
					LinearLayout article_item_ll = (LinearLayout) view.findViewById(R.id.article_item_ll);
					View line_view = view.findViewById(R.id.line_view);
					ImageView voice_image = (ImageView) view.findViewById(R.id.voice_image);
					TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
					TextView tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
					TextView tv_dianjiliang = (TextView) view.findViewById(R.id.dianji_tv);
					TextView article_item_info_tv = (TextView) view.findViewById(R.id.article_item_info_tv);
					// When an entry has no image, its image view is hidden instead of loading
					// anything.
					if (!TextUtils.isEmpty(sameCourseItem.img)){
						BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
						bitmapUtils.display(voice_image, sameCourseItem.img);
					}else{
						voice_image.setVisibility(View.GONE);
					}
					tv_item_title.setText(sameCourseItem.title);
					tv_jifen.setText(sameCourseItem.teacher);
					article_item_info_tv.setText(sameCourseItem.info);
					tv_dianjiliang.setText(sameCourseItem.hot + "");
					// 最后一项不显示分隔线
					if (i == sameCourse.size() - 1) {
						line_view.setVisibility(View.GONE);
					}else{
						line_view.setVisibility(View.VISIBLE);
					}
					article_item_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens a new instance of this screen for the related item and
							// finishes this one, so Back does not return here.
							Intent intent = new Intent(ArticleItemActivity.this, ArticleItemActivity.class);
							intent.putExtra("kc_id", sameCourseItem.kc_id);
							Bundle bundle = new Bundle();
							// courseItem is rebuilt from the related entry so the new screen can
							// save it to history through saveArticle.
							courseItem = new CourseListBean.CourseItem(sameCourseItem.kc_id, sameCourseItem.title, sameCourseItem.img, sameCourseItem.info, sameCourseItem.money);
							bundle.putSerializable("video_item", courseItem);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					});
					xiangguantuijian.addView(view);
				}
				// Triggers the handler that wires pinglun_more.
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loaddata();
					}
				});
			}
			
			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});
	}

	/**
	 * Upserts a history row keyed by kc_id. findById uses the string form of kc_id, then update or
	 * save stores the new date and time. For example, opening the same article twice keeps one row
	 * with the latest time. kc_type 3 matches the kc_types=3 used in the URLs. A DbException is
	 * printed and the screen carries on.
	 */
	protected void saveArticle() {
		DbVideo dbVideo = new DbVideo();
		dbVideo.setKc_id(String.valueOf(kc_id));
		dbVideo.setDianji(String.valueOf(courseItem.hot));
		dbVideo.setImg(courseItem.img);
		dbVideo.setInfo(courseItem.info);
		dbVideo.setKc_type(3);
		dbVideo.setTitle(courseItem.title);
		dbVideo.setTeacher(courseItem.teacher);

		// One Date feeds both formatters, so riqi and time describe the same moment in the
		// device's default time zone.
		Date date = new Date();
		SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat timeFormat =  new SimpleDateFormat("HH:mm");
		dbVideo.setRiqi(dateFormat.format(date));
		dbVideo.setTime(timeFormat.format(date));
		try {
			DbVideo db = dbUtils.findById(DbVideo.class, String.valueOf(kc_id));
			if (db != null){
				dbUtils.update(dbVideo);
			}else {
				dbUtils.save(dbVideo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private String getTuijianUrl() {
		// Related items are requested for the same kc_types=3 as the article.
		String url = "http://api.courses.example/getval_utf8?" +"Action=GetSameCourse&kc_types=3&cid=" + kc_id;
		return url;
	}

	public String getPinglunListUrl() {
		// Returns the page number from the page field with kc_id, giving the comment list for this
		// article.
		String url = "http://api.courses.example/getval_utf8?" +"Action=GetCoursePL&cid=" + kc_id + "&page=" + page;
		return url;
	}
	/**
	 * isLogin true requires userBean to be set, because its Acode and username are appended.
	 */
	private String getUrl(boolean isLogin) {
		String url;
		if (!isLogin) {
			url = "http://api.courses.example/getval_utf8?" + "Action=GetCourseInfo&kc_types=3&kc_id=" + kc_id;
		} else {
			url = "http://api.courses.example/getval_utf8?" + "Action=GetCourseInfo&kc_types=3&kc_id=" + kc_id
					+ "&Acode=" + CommonUtil.getUserAcode(userBean)
					+ "&uid=" + userBean.username;
		}
		return url;
	}

	/**
	 * Moves one step and clamps the result. At 5, adding gives 6, which is clamped back to 5; at
	 * 1, subtracting gives 0, which becomes 1. The new size is applied immediately.
	 */
	public void setZihao(boolean add) {
		if (add) {
			// 增加字号
			cu_size++;
			if (cu_size >= 5) {
				cu_size = 5;
			}
			webViewFDorSX(cu_size);
		} else {
			// 减小字号
			cu_size--;
			if (cu_size <= 1) {
				cu_size = 1;
			}
			webViewFDorSX(cu_size);
		}
	}

	/**
	 * 字号大小 TextSize.LARGEST 200% 超大 TextSize.LARGER 150% 大 TextSize.NORMAL 100% 正常
	 * TextSize.SMALLER 75% 小 TextSize.SMALLEST 50% 超小
	 */
	@SuppressLint("NewApi")
	private void webViewFDorSX(int cur_size) {
		// settings is null before the article loads; cu_size still changes, and loaddata's success
		// applies it later.
		if (settings != null) {
			// The clamping in setZihao keeps cur_size within 1 to 5, so only the five named cases
			// occur from that path.
			switch (cur_size) {
			case 1:
				settings.setTextSize(WebSettings.TextSize.SMALLEST);
				break;
			case 2:
				settings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 3:
				settings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 4:
				settings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 5:
				settings.setTextSize(WebSettings.TextSize.LARGEST);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves the choice to the "image_type" preference, which the next loaddata reads back, then
	 * applies it right away.
	 */
	public void setType(int type) {
		this.type = type;
		SharedPreferencesUtils.saveInt(MyApplication.getInstance(),"image_type",this.type);
		initImageType();
	}

	/**
	 * Only 1 and 2 change network-image blocking; other values leave the current state unchanged.
	 */
	private void initImageType() {
		if (type == 1) {
			settings.setBlockNetworkImage(false);
		} else if (type == 2){
			settings.setBlockNetworkImage(true);
		}
	}
}
