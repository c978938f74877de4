/*
 * Plays the videos of one course and shows four paged tabs under the player. onCreate must run
 * initView (reads the intent, builds the player and the pages) before initData (loads the user,
 * starts the course request, wires listeners, picks a layout from the screen shape), because
 * initData uses those views and muluPage. When the course info arrives, its file list feeds the
 * pages, a history row is written to the local database on a background thread, and the player
 * receives VideoData wrappers, a start index, a seek offset and the cached downloads. Orientation
 * is switched by resize and onConfigurationChanged, with the accelerometer state in
 * isDeviceLandscape deciding when rotation control returns to the user.
 */
package com.bradador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseInfoBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.bean.TuijianBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.DayiDialog;
import com.bradador.manager.DialogManager;
import com.bradador.page.MuluPage;
import com.bradador.page.PinglunPage;
import com.bradador.page.TuijianPage;
import com.bradador.page.XiangqingPage;
import com.bradador.popwindow.VideoPop;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.OnPlayerListener;
import com.bradador.video.player.OnVideoDataInterface;
import com.bradador.video.player.VideoPlayer;
import com.bradador.video.share.SharePopupWindow;
import com.bradador.video.utils.Constant;
import com.bradador.video.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 视频播放页面
 */
@SuppressWarnings("deprecation")
public class VideoPlayActivity extends Activity implements
		SensorEventListener, OnPlayerListener, View.OnClickListener {
	/**
	 * Response body of the favorite calls; only a result equal to "success" changes hasCollected.
	 */
	class ResultBean {
		public String result;
	}

	/**
	 * Adapts one course file to the player interface. Only the url and title come from the wrapped
	 * file; the other values are read from activity fields at call time, so they follow later
	 * changes to those fields.
	 */
	public class VideoData implements OnVideoDataInterface {

		private CourseInfoBean.CourseFile file = null;

		public VideoData(CourseInfoBean.CourseFile video) {
			this.file = video;
		}

		public CourseInfoBean.CourseFile getFile() {
			return file;
		}

		@Override
		public String getVideoUrl() {
			return file.files_url;
		}

		@Override
		public String getVideoTitle() {
			return file.files_title;
		}

		@Override
		public String getTrackUrl() {
			// No track source is offered for any file.
			return null;
		}

		@Override
		public int getParentID() {

			// Same key as the player constructor and the parent_id query in getDownloadMap; all
			// three must stay in step or cached downloads no longer match. Example: kc_id "12" and
			// kc_types 0 give "12#0".hashCode().
			return (kc_id + "#" + kc_types).hashCode();
		}

		@Override
		public String getParentTitle() {
			return strCourseName;
		}

		@Override
		public String getImageUrl() {
			return strImageUrl;
		}

		@Override
		public String getKCID() {
			return kc_id;

		}

		@Override
		public int getKCTypes() {
			return kc_types;
		}
	}

	/**
	 * Shared by the login, notes and question activities; onActivityResult tells their results
	 * apart only by resultCode.
	 */
	public static final int REQUEST_CODE = 1;
	private RelativeLayout playerLayout;
	private LinearLayout lytActionbar;
	public VideoPop videoPop;
	private VideoPlayer player;

	private List<BasePage> basePages;
	private TuijianPage tuijianPage;
	private MuluPage muluPage;
	private XiangqingPage xiangqingPage;
	private PinglunPage pinglunPage;

	private ImageView tuijian_tab_iv;
	private TextView tuijian_tab_tv;
	private RelativeLayout tuijian_tab_ll;

	private ImageView mulu_tab_iv;
	private TextView mulu_tab_tv;
	private RelativeLayout mulu_tab_ll;

	private ImageView xiangqing_tab_iv;
	private TextView xiangqing_tab_tv;
	private RelativeLayout xiangqing_tab_ll;

	private ImageView pinglun_tab_iv;
	private TextView pinglun_tab_tv;
	private RelativeLayout pinglun_tab_ll;

	private ViewPager viewPager;

	private ImageView ivBack, ivMore, ivShare;

	private CheckBox chxCollect;

	/**
	 * Registered for the accelerometer in initData and initScreen, unregistered in onPause and
	 * registered again in onResume.
	 */
	private SensorManager sm = null;
	private UserBean userBean;

	/**
	 * kc_id must be a decimal integer string, since initView passes it to Integer.valueOf; a
	 * missing or non-numeric value throws NumberFormatException there.
	 */
	private String kc_id;
	private int kc_types;
	private String file_url;
	private String file_id;
	private String time;
	private String strCourseName;

	private List<String> titles = new ArrayList<String>();
	private List<String> fileUrls = new ArrayList<String>();
	/**
	 * Every file of the course in server order; tryListenCourse collects those of them that carry
	 * a non-empty url.
	 */
	private List<CourseInfoBean.CourseFile> canPlayCourse = new ArrayList<CourseInfoBean.CourseFile>();
	private List<CourseInfoBean.CourseFile> tryListenCourse = new ArrayList<CourseInfoBean.CourseFile>();
	private VideoData videoData;
	private CourseInfoBean courseInfo;
	private CourseListBean.CourseItem courseItem;

	private String strImageUrl;
	/**
	 * Starts false on every launch and flips only after the server answers "success".
	 */
	private boolean hasCollected = false;
	/** 是否是全屏 */
	private boolean isLandscape = false;
	/** 标记设备横竖屏 */
	private boolean isDeviceLandscape = false;

	public void initView() {

		// getExtras() must be non-null here; "video_item" may be absent, and then courseItem is
		// null and no history row is written.
		courseItem = (CourseListBean.CourseItem) getIntent().getExtras().getSerializable(
				"video_item");
		kc_types = getIntent().getIntExtra("type", 0);
		kc_id = getIntent().getStringExtra("kc_id");
		file_url = getIntent().getStringExtra("file_url");
		file_id = getIntent().getStringExtra("file_id");
		time = getIntent().getStringExtra("time");

		// Title and image are only taken when present, otherwise they stay null for sharing and
		// VideoData.
		if (getIntent().getStringExtra("title") != null) {
			strCourseName = getIntent().getStringExtra("title");
		}
		if (getIntent().getStringExtra("image") != null) {
			strImageUrl = getIntent().getStringExtra("image");
		}
		playerLayout = (RelativeLayout) findViewById(R.id.player_layout);
		// The player is keyed by the same hash as VideoData.getParentID and the download query.
		player = new VideoPlayer(this, playerLayout, (kc_id + "#" + kc_types)
				.hashCode());
		player.setCourseId(kc_id);

		player.setOnPlayerListener(this);

		ivShare = (ImageView) findViewById(R.id.actionbar_share);
		ivBack = (ImageView) findViewById(R.id.actionbar_back);
		ivMore = (ImageView) findViewById(R.id.actionbar_more);
		chxCollect = (CheckBox) findViewById(R.id.actionbar_collect);
		lytActionbar = (LinearLayout) findViewById(R.id.actionbar);

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		mulu_tab_tv = (TextView) findViewById(R.id.mulu_tab_tv);
		xiangqing_tab_tv = (TextView) findViewById(R.id.xiangqing_tab_tv);
		tuijian_tab_tv = (TextView) findViewById(R.id.tuijian_tab_tv);
		pinglun_tab_tv = (TextView) findViewById(R.id.pinglun_tab_tv);

		mulu_tab_iv = (ImageView) findViewById(R.id.mulu_tab_iv);
		xiangqing_tab_iv = (ImageView) findViewById(R.id.xiangqing_tab_iv);
		tuijian_tab_iv = (ImageView) findViewById(R.id.tuijian_tab_iv);
		pinglun_tab_iv = (ImageView) findViewById(R.id.pinglun_tab_iv);

		pinglun_tab_ll = (RelativeLayout) findViewById(R.id.pinglun_tab_ll);
		xiangqing_tab_ll = (RelativeLayout) findViewById(R.id.xiangqing_tab_ll);
		tuijian_tab_ll = (RelativeLayout) findViewById(R.id.tuijian_tab_ll);
		mulu_tab_ll = (RelativeLayout) findViewById(R.id.mulu_tab_ll);

		tuijian_tab_ll.setOnClickListener(this);
		mulu_tab_ll.setOnClickListener(this);
		xiangqing_tab_ll.setOnClickListener(this);
		pinglun_tab_ll.setOnClickListener(this);
		ivMore.setOnClickListener(this);

		basePages = new ArrayList<BasePage>();
		muluPage = new MuluPage(this, player, kc_id,
				findViewById(R.id.archView));
		xiangqingPage = new XiangqingPage(this, kc_id);
		// Both pages need kc_id as an int, so these lines throw on a non-numeric kc_id.
		tuijianPage = new TuijianPage(this, kc_types, Integer.valueOf(kc_id));
		pinglunPage = new PinglunPage(this, Integer.valueOf(kc_id));

		// The add order fixes the pager positions 0 to 3, which setTab and onClick address as tabs
		// 1 to 4.
		basePages.add(muluPage);
		basePages.add(xiangqingPage);
		basePages.add(tuijianPage);
		basePages.add(pinglunPage);

		// ViewPager raises limits below 1 to 1, so neighbouring pages are still built ahead of
		// time.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based and tabs one-based: position 2 highlights tab 3. Pages
				// load lazily on selection; the first page gets no selection event at start and is
				// filled by loadCourseList instead.
				setTab(position + 1);
				basePages.get(position).load();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Needs userBean set; collection calls it only after UserInfoUtil.isLogin() holds.
	 */
	private String getCollectUrl() {
		return "http://api.studyhub.example/getval_utf8?Action=SaveFavorite&Acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&uid="
				+ userBean.username
				+ "&cid=" + kc_id;
	}

	private String getUnCollectUrl() {
		return "http://api.studyhub.example/getval_utf8?Action=DeleteFavorite&Acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&uid="
				+ userBean.username
				+ "&cid=" + kc_id;
	}

	public void initData() {
		videoPop = new VideoPop(this);
		if (UserInfoUtil.isLogin()) {
			userBean = UserInfoUtil.getmCacheUser();
		}

		// true puts muluPage into its loading state before the request is sent.
		loadCourseList(true);

		ivMore.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		// Any checked change runs collection; the direction is chosen by hasCollected, not by the
		// new checked value.
		chxCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				collection();
			}
		});

		// 横竖屏按用户设置自动切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// getScreenMessage fills Constant.SCREEN_WIDTH and SCREEN_HEIGHT; a screen wider than tall
		// starts in the fullscreen landscape layout.
		Utils.getScreenMessage(this);
		if (Constant.SCREEN_HEIGHT < Constant.SCREEN_WIDTH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setLandscape();
			isLandscape = true;
		} else {
			setPortrait();
		}
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Without a login, opens the login screen for a result and sends nothing. With a login, sends
	 * a favorite or unfavorite request chosen by hasCollected; the checkbox is not reset when a
	 * request fails.
	 */
	private void collection() {
		if (!UserInfoUtil.isLogin()) {
			startActivityForResult(new Intent(VideoPlayActivity.this,
					LoginUserActivity.class), REQUEST_CODE);
		} else {
			if (!hasCollected) {// 收藏
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(this, getCollectUrl(), ResultBean.class,
						httpUtils.new HttpCallBack() {

							@Override
							public void LoadSuccess(Object obj) {
								// The literal is compared first so a null result does not throw.
								if ("success"
										.equals(((ResultBean) obj).result)) {
									hasCollected = true;
									Toast.makeText(VideoPlayActivity.this,
											"收藏成功", 3000).show();
								}

							}

							@Override
							public void LoadError() {
								super.LoadError();
							}
						});
			} else {// 取消收藏
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(this, getUnCollectUrl(), ResultBean.class,
						httpUtils.new HttpCallBack() {

							@Override
							public void LoadSuccess(Object obj) {
								if ("success"
										.equals(((ResultBean) obj).result)) {
									hasCollected = false;
									Toast.makeText(VideoPlayActivity.this,
											"取消收藏成功", 3000).show();
								}
							}

							@Override
							public void LoadError() {
								super.LoadError();
							}
						});

			}

		}
	}

	/**
	 * Assigned only at the end of onCreate, after initData has already started the course request;
	 * the history write in LoadSuccess reads it, so that callback must not run before onCreate
	 * returns.
	 */
	private DbUtils dbUtils;

	/**
	 * Credentials are added only when a user is loaded. The trailing random segment, 0 to 999 (for
	 * example "&417"), makes repeated request URLs differ.
	 */
	private String getUrl() {
		StringBuilder path = new StringBuilder();
		path.append("http://api.studyhub.example/getval_utf8?Action=GetCourseInfo&kc_id="
				+ kc_id + "&kc_types=" + kc_types);

		if (userBean != null) {
			path.append("&Acode=" + CommonUtil.getUserAcode(userBean) + "&uid="
					+ userBean.username);
		}
		path.append("&" + new Random().nextInt(1000));
		return path.toString();
	}

	public void loadCourseList(boolean showPre) {
		if (showPre) {
			muluPage.loadPre();
		}

		HttpUtils httpUtil = new HttpUtils();

		httpUtil.sendGet(this, getUrl(), CourseInfoBean.class,
				httpUtil.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object obj) {
						// Writes a viewing-history row keyed by kc_id off the main thread: update
						// when a row exists, save otherwise. Date uses year, month and day with
						// Chinese unit characters; time is 24-hour HH:mm.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if (courseItem != null) {

									DbVideo video = new DbVideo();
									video.setKc_id(kc_id);
									video.setDianji(courseItem.hot + "");
									video.setImg(courseItem.img);
									video.setInfo(courseItem.info);
									video.setJifen(courseItem.money);
									// Stored as 0 whatever kc_types is.
									video.setKc_type(0);
									video.setTitle(courseItem.title);
									Date date = new Date();
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyy年MM月dd日");
									SimpleDateFormat timeFormat = new SimpleDateFormat(
											"HH:mm");
									video.setRiqi(dateFormat.format(date));
									video.setTime(timeFormat.format(date));

									try {
										DbVideo v = dbUtils.findById(DbVideo.class, kc_id);
										if (v != null) {
											dbUtils.update(video);
										}else {
											dbUtils.save(video);
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									
								}
								
							}
						}).start();
						// muluPage leaves its loading state before it receives the files.
						muluPage.loadSucess = true;
						muluPage.loadEnd();
						muluPage.loadSuccess();
						courseInfo = (CourseInfoBean) obj;
						xiangqingPage.refreshView(courseInfo);
						canPlayCourse = courseInfo.files;
						muluPage.setCourseFile(canPlayCourse, courseInfo);
						muluPage.setDownFile(courseInfo.files);

						// Files with a url are the playable ones.
						for (CourseInfoBean.CourseFile f : canPlayCourse) {
							if (!TextUtils.isEmpty(f.files_url)) {
								tryListenCourse.add(f);
							}

						}

						// Example: 5 files all with urls sets isBuy; 4 of 5 leaves it unchanged.
						// An empty course also sets it, since 0 equals 0, before the return below.
						if (tryListenCourse.size() == canPlayCourse.size()) {
							isBuy = true;
						}

						// With no files, the player gets no data and videoData stays null, so
						// startToNotes only shows a toast.
						if (canPlayCourse.size() == 0) {
							return;
						}

						// videoData always points at the first file; the start index chosen below
						// goes only to the player.
						setVideoData(new VideoData(canPlayCourse.get(0)));

						int start = 0;
						int seekTime = 0;

						// A file_url match picks the start index first and a file_id match
						// overrides it, because that loop runs later. Example: url matches index 2
						// and id matches index 4, so start is 4. Within a loop the last match
						// wins.
						if (!TextUtils.isEmpty(file_url)) {
							for (CourseInfoBean.CourseFile f : canPlayCourse) {
								if (file_url.equals(f.files_url)) {// 未购买的课时没有 files_url
									start = canPlayCourse.indexOf(f);
								}
							}
						}

						if (!TextUtils.isEmpty(file_id)) {
							for (CourseInfoBean.CourseFile f : canPlayCourse) {
								// Each file needs a non-null files_id here or this throws.
								if (f.files_id.equals(file_id)) {
									start = canPlayCourse.indexOf(f);
								}
							}
						}

						// Example: time "90" gives seekTime 90000; a non-numeric time throws
						// NumberFormatException inside this callback.
						if (!TextUtils.isEmpty(time)) {
							// a note keeps the second (getCurrentSeconds); the player seeks in ms
							seekTime = Integer.valueOf(time) * 1000;
						}

						// Data source with start index and offset first, then the cached
						// downloads, then the play calls.
						player.setDataSource(createVideoDataList(), start, seekTime);
						player.setDownloadData(getDownloadMap());
						player.setAutoPlaying(false);
						player.startVideo(false);

					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadError() {
						super.LoadError();

						muluPage.loadError();
						muluPage.loadEnd();
					}
				});

	}

	/**
	 * Clears every tab, then highlights the one given by its one-based index; any other value
	 * leaves all tabs cleared.
	 */
	private void setTab(int index) {
		removeAllTab();
		switch (index) {
		case 1:
			mulu_tab_iv.setVisibility(View.VISIBLE);
			mulu_tab_tv.setTextColor(Color.parseColor("#366636"));
			break;
		case 2:
			xiangqing_tab_iv.setVisibility(View.VISIBLE);
			xiangqing_tab_tv.setTextColor(Color.parseColor("#366636"));
			break;
		case 3:
			tuijian_tab_iv.setVisibility(View.VISIBLE);
			tuijian_tab_tv.setTextColor(Color.parseColor("#366636"));
			break;
		case 4:
			pinglun_tab_iv.setVisibility(View.VISIBLE);
			pinglun_tab_tv.setTextColor(Color.parseColor("#366636"));
			break;

		default:
			break;
		}

	}

	private void removeAllTab() {
		mulu_tab_iv.setVisibility(View.INVISIBLE);
		xiangqing_tab_iv.setVisibility(View.INVISIBLE);
		tuijian_tab_iv.setVisibility(View.INVISIBLE);
		pinglun_tab_iv.setVisibility(View.INVISIBLE);

		mulu_tab_tv.setTextColor(Color.parseColor("#767676"));
		xiangqing_tab_tv.setTextColor(Color.parseColor("#767676"));
		tuijian_tab_tv.setTextColor(Color.parseColor("#767676"));
		pinglun_tab_tv.setTextColor(Color.parseColor("#767676"));
	}

	/**
	 * Pauses a playing video and stops accelerometer updates while the activity is in the
	 * background.
	 */
	@Override
	public void onPause() {
		if (player.isPlaying()) {
			player.setVideoState(false);
		}
		sm.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause 注销了重力感应，回到前台时重新注册
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released on every destroy, including the one caused by jumpTo.
		player.release();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views and pages first, then data and listeners, then the screen check;
		// dbUtils is created last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplay);

		initView();
		initData();
		initScreen();
		dbUtils = DbUtils.create(this);

	}

	/**
	 * Repeats the launch layout choice from initData and registers the sensor again.
	 */
	public void initScreen() {
		Utils.getScreenMessage(this);
		if (Constant.SCREEN_HEIGHT < Constant.SCREEN_WIDTH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setLandscape();
			isLandscape = true;
		} else {
			setPortrait();
		}
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Hides the action bar and sizes the player to the whole screen, refreshing the screen size
	 * first.
	 */
	private void setLandscape() {
		Utils.getScreenMessage(this);
		lytActionbar.setVisibility(View.GONE);

		playerLayout.getLayoutParams().height = Constant.SCREEN_HEIGHT;
		playerLayout.getLayoutParams().width = Constant.SCREEN_WIDTH;
		player.setFixSize(playerLayout.getLayoutParams().width,
				playerLayout.getLayoutParams().height);
		player.setLandscape();
		playerLayout.invalidate();
	}

	public void setPortrait() {
		lytActionbar.setVisibility(View.VISIBLE);
		Utils.getScreenMessage(this);
		// 16:9 box from the width: width 1080 gives 9 * 1080 / 16 = 607 after integer division.
		playerLayout.getLayoutParams().height = 9 * Constant.SCREEN_WIDTH / 16;
		playerLayout.getLayoutParams().width = Constant.SCREEN_WIDTH;
		player.setFixSize(playerLayout.getLayoutParams().width,
				playerLayout.getLayoutParams().height);
		player.setPortrait();
		playerLayout.invalidate();
		// Closes any open share window when returning to portrait.
		dismissShare();
	}

	/** 屏幕视图大小发生变化 重新适配视频窗口大小等 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Whether the system auto-rotate setting is on. resize locks an orientation; when
		// auto-rotate is on and the accelerometer agrees with the new orientation, the lock is
		// handed back to the user's rotation setting, otherwise it stays.
		boolean isSystemRotate = Utils.isSystemRotate(this);
		// 横屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setLandscape();
			isLandscape = true;
			if (isSystemRotate && isDeviceLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}

		}
		// 竖屏
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			final WindowManager.LayoutParams attrs = getWindow()
					.getAttributes();
			// Clears only the fullscreen bit and keeps the other window flags.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setPortrait();
			isLandscape = false;
			if (isSystemRotate && !isDeviceLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
			float[] values = event.values;
			float ax = values[0];
			float ay = values[1];
			// Gravity mostly along x means the device is held sideways. Example: ax 9.5, ay 0.8
			// gives true; held upright, ay near 9.8 gives false.
			isDeviceLandscape = Math.abs(ax) > Math.abs(ay);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back returns to portrait and is consumed. In portrait, the activity
		// finishes and the key still falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLandscape) {
				resize();
				return true;
			} else {
				finish();
			}
		}

		// The menu key is consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.actionbar_back:
			finish();
			break;

		case R.id.actionbar_share:
			share(v);
			break;
		case R.id.actionbar_more:
			showVideoPop(ivMore);
			break;

		// Tab clicks highlight and switch the page; a page change also fires onPageSelected, which
		// sets the tab again and loads that page.
		case R.id.mulu_tab_ll:
			setTab(1);
			viewPager.setCurrentItem(0);

			break;

		case R.id.xiangqing_tab_ll:
			setTab(2);
			viewPager.setCurrentItem(1);
			break;

		case R.id.tuijian_tab_ll:
			setTab(3);
			viewPager.setCurrentItem(2);
			break;

		case R.id.pinglun_tab_ll:
			setTab(4);
			viewPager.setCurrentItem(3);
			break;

		}
	}

	/**
	 * A new popup is built on each tap, replacing the one made in initData.
	 */
	public void showVideoPop(ImageView ivMore) {
		videoPop = new VideoPop(this);
		videoPop.showAsDropDown(ivMore, 0, 0);
	}

	@Override
	public void videoFinish() {
		// Player callback; restarts playback through startVideo with both numbers 0.
		player.startVideo(false, 0, 0);
	}

	@Override
	public void back() {
		resize();
	}

	@Override
	public void findPre() {
	}

	private boolean isPlay = false;

	@Override
	public void findNext() {
		Toast.makeText(this, "播放结束", Toast.LENGTH_SHORT).show();
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	@Override
	public void start() {
	}

	/**
	 * Flips the requested orientation lock and isLandscape at once, before onConfigurationChanged
	 * applies the layout. Used by the back key and the player's back callback.
	 */
	@Override
	public void resize() {
		if (!isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isLandscape = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isLandscape = false;
		}
	}

	@Override
	public void onTouchUIChange(int visibility) {
		if (!isLandscape) {
			lytActionbar.setVisibility(visibility);
		} else {
			lytActionbar.setVisibility(View.GONE);
		}

	}

	@Override
	public void changeIndex(int toIndex, int fromIndex) {
	}

	private SharePopupWindow mShare;

	@Override
	public void share(View view) {
		if (courseInfo != null) {
			mShare = new SharePopupWindow(this, view, isLandscape);
			String url = "http://www.studyhub.example/wm/WmShow_"
					+ courseInfo.teacher_id + "_" + courseInfo.kc_id + ".html";
			String strContent = "分享知识 创造快乐，我在示例课堂...";

			mShare.initShareContent(url, strContent, strImageUrl,
					strCourseName, false, false);
			mShare.show();
		} else {
			Toast.makeText(this, "暂不能分享该课程", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void download() {

	}

	@Override
	public void collectChange(boolean flag) {
		collection();
	}

	/**
	 * Each page's view is its own key: instantiateItem adds and returns the view, so
	 * isViewFromObject is an identity check.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<BasePage> pages;
		private Context mContext;

		public ViewPagerAdapter(List<BasePage> views, Context context) {
			this.mContext = context;
			pages = views;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg1 == arg0;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container)
					.addView(pages.get(position).getView(), 0);
			return pages.get(position).getView();
		}
	}

	/** 取消分享UI窗口 */
	private void dismissShare() {
		// Does nothing when no share window was created or it is not showing.
		if (mShare != null && mShare.isShow()) {
			mShare.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		/** 使用SSO授权必须添加如下代码 */
		if (mShare != null) {
			UMSsoHandler ssoHandler = mShare.getController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
			}
		}

		// With resultCode 3, userBean is read again so later favorite and course URLs carry the
		// user's credentials.
		if (requestCode == REQUEST_CODE && resultCode == 3) {
			userBean = UserInfoUtil.getUser();
		}

		// With resultCode 5, a new DayiDialog is shown through DialogManager only when
		// DialogManager.isNull() is true.
		if (requestCode == REQUEST_CODE && resultCode == 5) {
			if (DialogManager.isNull()) {
				DayiDialog dialog = new DayiDialog(this);
				DialogManager.show(dialog);
			}
		}

	}

	/**
	 * One wrapper per file in the same order, so the start index picked from canPlayCourse lines
	 * up with this list.
	 */
	private List<OnVideoDataInterface> createVideoDataList() {
		List<OnVideoDataInterface> list = new ArrayList<OnVideoDataInterface>();
		for (int i = 0; i < canPlayCourse.size(); i++) {
			VideoData video = new VideoData(canPlayCourse.get(i));
			list.add(video);
		}

		return list;

	}

	/**
	 * 返回本课程已缓存的视频信息，以视频id为键
	 */
	private HashMap<Integer, TableDownload> getDownloadMap() {
		// Cached downloads whose parent_id equals the course key, mapped by video id; a later row
		// with the same id replaces an earlier one. A database error prints a trace and returns
		// the map as filled so far.
		HashMap<Integer, TableDownload> map = new HashMap<Integer, TableDownload>();

		DbUtils dbUtils = DbUtils.create(this);

		try {
			List<TableDownload> downloads = dbUtils
					.findAll(Selector
							.from(TableDownload.class)
							.where("parent_id",
									"=",
									Integer.valueOf((kc_id + "#" + kc_types)
											.hashCode())));
			if (downloads != null) {
				for (TableDownload d : downloads) {
					map.put(d.getVideoId(), d);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return map;
	}

	public void setVideoData(VideoData videoData) {
		this.videoData = videoData;
	}

	/** 相同课程的跳转 */
	public void jumpTo(TuijianBean.SameCourseItem sameCourseItem) {
		// Opens the related course as a new instance with type 0 and closes this one. No
		// "video_item" is sent, so that instance writes no history row.
		Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("kc_id", sameCourseItem.kc_id + "");
		intent.putExtra("image", sameCourseItem.img);
		intent.putExtra("title", sameCourseItem.title);
		startActivity(intent);
		finish();
	}

	public void startToNotes() {
		// Sends the current position in seconds; a note opened later comes back through the "time"
		// extra, which loadCourseList turns into milliseconds.
		if (videoData != null) {
			Intent intent = new Intent(this, MyNotesActivity.class);
			intent.putExtra("kc_id", kc_id);
			intent.putExtra("time", String.valueOf(player.getCurrentSeconds()));
			intent.putExtra("aid", videoData.getFile().files_id);
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			Toast.makeText(this, "当前没有播放的视频", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isBuy;

	/**
	 * Uses the same request code as login and notes; its result codes are read in
	 * onActivityResult.
	 */
	public void startToDayi() {
		Intent intent = new Intent(this, AddDYActivity.class);
		intent.putExtra("kc_id", kc_id);
		startActivityForResult(intent, REQUEST_CODE);
	}

}
