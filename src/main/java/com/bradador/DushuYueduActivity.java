/*
 * Shows one chapter of a book as a page-turning reader, with day, night and colour themes, text
 * size, screen brightness, bookmarks and chapter jumps. The book content and start page arrive in
 * the launching Intent; initData polls until the reading area has a size, then builds a PageWidget
 * and a BookPage over two bitmaps, the current page and the next. Touch handling draws pages into
 * those bitmaps and hands them to the widget to animate. Jumping to another chapter fetches it
 * over HTTP, then restarts this activity with the new content and finishes the old one.
 */
package com.bradador;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.Chapter;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.popwindow.DushuMorePop;
import com.bradador.popwindow.DushuSetPop;
import com.bradador.popwindow.ItemPop;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.BookPage;
import com.bradador.view.PageWidget;

import java.util.Timer;
import java.util.TimerTask;

public class DushuYueduActivity extends BaseActivity implements
		OnSeekBarChangeListener, OnClickListener {
	private static final String TAG = "DushuYueduActivity";
	/**
	 * Backing store for curCanvas; it holds the page now on screen and is sized to the reading
	 * area in initWidget.
	 */
	private Bitmap curBitmap;
	/**
	 * Backing store for nextCanvas, which receives the page being turned to.
	 */
	private Bitmap nextBitmap;
	private Chapter chapter; // 章节实体对象
	private BookPage bookpage;

	@ViewInject(R.id.seekbar_rl)
	private RelativeLayout seekbar_rl;
	@ViewInject(R.id.setting_buttom)
	private LinearLayout setting_buttom;
	/**
	 * Measured height of set_progress, copied onto seekbar_rl once the first layout pass is done.
	 */
	private int seekBarHeight;

	private Canvas curCanvas;
	private Canvas nextCanvas;
	@ViewInject(R.id.web)
	private PageWidget pageWidget; // 翻页面板
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1; // 传递进度条

	@ViewInject(R.id.dushu_title)
	private TextView dushu_title;

	// 几个按钮
	@ViewInject(R.id.right_pinglun_iv)
	private ImageView right_pinglun_iv; // 跳转评论
	/**
	 * 跳转到 评论界面的 请求码
	 */
	public static final int REQUEST_CODE = 1;
	@ViewInject(R.id.right_icon)
	private ImageView right_icon; // 加入书签

	@ViewInject(R.id.yejian_iv)
	private ImageView yejian_iv; // 夜间模式

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_yuedu_dushu);
		// xUtils fills every @ViewInject field here, so the injected views exist only after this
		// call.
		ViewUtils.inject(this);
	}

	public PageWidget getPageWidget() {
		return pageWidget;
	}

	public ItemPop getItemPop() {
		return itemPop;
	}

	public RelativeLayout getParent_view() {
		return parent_view;
	}

	@ViewInject(R.id.dushu_mulu_ll)
	private LinearLayout dushu_mulu_ll;
	@ViewInject(R.id.dushu_zihao_ll)
	private LinearLayout dushu_zihao_ll;
	@ViewInject(R.id.dushu_shezhi_ll)
	private LinearLayout dushu_shezhi_ll;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.dushu_ll)
	private LinearLayout dushu_ll;

	@ViewInject(R.id.dushu_yejian_ll)
	private LinearLayout dushu_yejian_ll;

	/**
	 * 是否黑夜模式
	 */
	private boolean isDark;
	/**
	 * 阅读的 进度条
	 */
	@ViewInject(R.id.set_progress)
	private SeekBar set_progress;
	@ViewInject(R.id.parent_view)
	private RelativeLayout parent_view;

	/**
	 * 亮度
	 */
	private int light;

	/**
	 * 获取 系统亮度控制的父类
	 */
	private WindowManager.LayoutParams lp;

	@Override
	public void initViews() {
		// Brightness is kept as 0 to 100 and applied as light / 100f. A saved 0 is read as unset
		// and becomes 50, so the window starts at 0.5.
		userBean = UserInfoUtil.getUser();
		light = SharedPreferencesUtils.getInt(this, "light");
		if (light == 0) {
			light = 50;
		}
		lp = getWindow().getAttributes();
		lp.screenBrightness = light / 100f;
		getWindow().setAttributes(lp);
		back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fl_header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fl_header.getVisibility() == View.VISIBLE) {
					fl_header.setVisibility(View.GONE);
				}
			}
		});
		/**
		 * 进度条走的问题
		 */
		set_progress.setEnabled(false);
		// Heights are zero before layout, so the copy waits for the first global layout and
		// removes its own listener so it runs only once.
		set_progress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				set_progress.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				/**
				 * 初始化 高度和长度
				 */
				seekBarHeight = set_progress.getHeight();
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) seekbar_rl
						.getLayoutParams();
				params.height = seekBarHeight;
				seekbar_rl.setLayoutParams(params);
			}
		});
		/**
		 * 章节按钮 打开 popwindow
		 */
		dushu_mulu_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.d(TAG, "bookContent.kc_id:" + bookContent.kc_id);
				// A new ItemPop is built on every tap, so it always gets the current bookContent;
				// setPopNull clears the reference.
				itemPop = new ItemPop(DushuYueduActivity.this, parent_view,
						DushuYueduActivity.this, bookContent.kc_id, bookContent);
				// 在底部显示 默认加载第一页 的章节列表
				itemPop.showAtLocation(parent_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				itemPop.updateTheme(isDark);
				itemPop.showItem(0);
			}
		});

		/**
		 * 设置字号按钮
		 */
		dushu_zihao_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pop is built lazily, once. This activity then takes its theme and text-size
				// clicks through onClick and its brightness changes through onProgressChanged.
				if (dushuSetPop == null) {
					dushuSetPop = new DushuSetPop(DushuYueduActivity.this);
					dushuSetPop.setClickListener(DushuYueduActivity.this);
					/**
					 * 初始化 亮度调节的seekbar
					 */
					lightSeekBar = dushuSetPop.getSet_progress();
					lightSeekBar.setProgress(light);
					lightSeekBar.setOnSeekBarChangeListener(DushuYueduActivity.this);
				}
				dushuSetPop.showAtLocation(dushu_ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		/**
		 * 更多设置
		 */
		dushu_shezhi_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dushuMorePop == null) {
					dushuMorePop = new DushuMorePop(
							DushuYueduActivity.this, bookContent);
				}
				dushuMorePop.showAtLocation(dushu_ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// 加入书签
		right_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasAddedShuqian) {
					Toast.makeText(DushuYueduActivity.this, "您已经加入过书签了",
							3000).show();
				} else {
					// The one-time hint overlay is checked before the request goes out, so a first
					// bookmark tap shows it straight away.
					checkIsFirst();
					addShuqian();
				}
			}
		});

		// 跳转评论
		right_pinglun_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DushuYueduActivity.this,
						DushuItemActivity.class);
				intent.setAction("pl_action");
				// kc_id must be numeric text, or parseInt throws NumberFormatException.
				intent.putExtra("kc_id", Integer.parseInt(bookContent.kc_id));
				startActivity(intent);
			}
		});

		// 夜间模式
		dushu_yejian_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this toggle sets isDark to true; picking any theme in onClick sets it back
				// to false.
				if (isDark) {
					// 黑夜主题更换回来
					isDark = false;
					updateTheme(0);
				} else {
					isDark = true;
					updateTheme(1);
				}
			}
		});

	}

	/**
	 * 判断是否加入了书签
	 */
	public void initShuqian() {
		// The key combines course id, chapter id and current page, for example "12_3_5", so each
		// page has its own flag. A stored false marks the page as bookmarked, the same value
		// addShuqian writes on success. It needs bookpage, so it runs only from initWidget.
		boolean isShuqian = SharedPreferencesUtils
				.getBoolean(MyApplication.getInstance(), bookContent.kc_id
						+ "_" + bookContent.zhang_id + "_" + getPage_i());
		if (isShuqian) {
			// 表示没有选中
			right_icon.setBackgroundResource(R.drawable.dushu_biaoqian);
			hasAddedShuqian = false;
		} else {
			right_icon.setBackgroundResource(R.drawable.biaoqian_xuanzhong);
			hasAddedShuqian = true;
		}
	}

	/**
	 * 首次进入转的 遮罩层
	 */
	@ViewInject(R.id.first_run_back_ll)
	private LinearLayout first_run_back_ll;

	@ViewInject(R.id.first_run_iv)
	private ImageView first_run_iv;

	/**
	 * 首次进入专区的 遮罩层
	 */
	@ViewInject(R.id.first_run_ll)
	private RelativeLayout first_run_ll;

	/**
	 * Shows the dimmed guide overlay once: the flag is saved as false after the first showing, so
	 * later calls hide it.
	 */
	public void checkFirst() {
		boolean is_first = SharedPreferencesUtils
				.getBoolean(MyApplication.getInstance(),
						"is_first");
		if (is_first) {
			// An alpha of 200 out of 255 leaves the page faintly visible through the overlay
			// background.
			first_run_back_ll.getBackground().setAlpha(200);
			first_run_back_ll.setVisibility(View.VISIBLE);
			first_run_back_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					first_run_back_ll.setVisibility(View.GONE);
				}
			});
			is_first = false;
			SharedPreferencesUtils.saveBoolean(
					MyApplication.getInstance(), "is_first",
					is_first);

		} else {
			first_run_back_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the bookmark request. The page flag and the selected icon change only when the reply's
	 * result is "success"; a failure goes to the base LoadError, and nothing here changes.
	 */
	private void addShuqian() {
		HttpUtils httpUtils = new HttpUtils();
		String url = getAddShuqianUrl();
		httpUtils.sendGet(this, url, PlMoreActivity.ResultBean.class, httpUtils.new HttpCallBack() {
			public void LoadSuccess(Object data) {
				PlMoreActivity.ResultBean resultBean = (PlMoreActivity.ResultBean) data;
				if (resultBean.result.equals("success")) {
					Toast.makeText(DushuYueduActivity.this, "添加书签成功", 3000)
							.show();
					SharedPreferencesUtils
							.saveBoolean(MyApplication.getInstance(),
									bookContent.kc_id + "_"
											+ bookContent.zhang_id + "_"
											+ getPage_i(), false);
					// 选中标签
					right_icon.setBackgroundResource(R.drawable.biaoqian_xuanzhong);
					hasAddedShuqian = true;
				}
			}

			public void LoadError() {
				super.LoadError();
			}
		});
	}

	/**
	 * Builds a GET query from the user's Acode and username, the course id, BookPage's b_id and
	 * the current page number, so userBean and bookpage must both be set.
	 */
	private String getAddShuqianUrl() {
		// Action=addBookmark&Acode=&Uid=&Kc_id=&Aid=&Page_i=
		String url = "http://api.reader.example/getval_utf8?Action=addBookmark&Acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&Uid="
				+ userBean.username
				+ "&Kc_id="
				+ bookContent.kc_id
				+ "&Aid="
				+ getB_id()
				+ "&Page_i=" + getPage_i();
		return url;
	}

	/**
	 * 更换几个主题时使用
	 * 
	 * @param themeFlag
	 */
	private void updateTheme(int themeFlag) {
		Bitmap bg = null;
		int textColor = Color.BLACK;
		int settingTextColor = Color.BLACK;
		Drawable seekBarProgress = null;
		Drawable seekBarThumb = null;
		switch (themeFlag) {
		case 0: // 日间
			seekBarProgress = getResources().getDrawable(R.drawable.po_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_thumb2);
			header_rl.setBackgroundColor(Color.WHITE);
			setting_buttom.setBackgroundColor(Color.WHITE);
			seekbar_bottom_bg.setBackgroundColor(Color.WHITE);
			cutoff_line.setBackgroundResource(R.drawable.my_center_line);
			bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.nostalgia);
			textColor = Color.BLACK;

			// A colour with 0x66 alpha over black, so setting labels show as translucent grey on
			// the white bars.
			settingTextColor = Color.parseColor("#66000000");

			tv_dark.setText("夜间");
			yejian_iv.setBackgroundResource(R.drawable.yejian);
			break;
		case 1: // 夜间
			seekBarProgress = getResources().getDrawable(
					R.drawable.po_dark_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_dark_thumb2);
			header_rl.setBackgroundResource(R.drawable.dark_title_bg);
			setting_buttom.setBackgroundResource(R.drawable.dark_title_bg);
			seekbar_bottom_bg.setBackgroundResource(R.drawable.dark_title_bg);
			cutoff_line.setBackgroundColor(Color.parseColor("#1f1e1e"));
			bg = BitmapFactory.decodeResource(getResources(), R.drawable.dark_bg);
			textColor = Color.parseColor("#585a57");

			settingTextColor = Color.parseColor("#797979");

			tv_dark.setText("白天");
			yejian_iv.setBackgroundResource(R.drawable.rijian_back_icon);
			break;
		case 2: // 怀旧
			seekBarProgress = getResources().getDrawable(R.drawable.po_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_thumb2);
			header_rl.setBackgroundColor(Color.WHITE);
			setting_buttom.setBackgroundColor(Color.WHITE);
			seekbar_bottom_bg.setBackgroundColor(Color.WHITE);
			cutoff_line.setBackgroundResource(R.drawable.my_center_line);
			bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.nostalgia);
			textColor = Color.BLACK;
			settingTextColor = Color.parseColor("#66000000");
			break;
		case 4: // 清新
			seekBarProgress = getResources().getDrawable(R.drawable.po_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_thumb2);
			header_rl.setBackgroundColor(Color.WHITE);
			setting_buttom.setBackgroundColor(Color.WHITE);
			seekbar_bottom_bg.setBackgroundColor(Color.WHITE);
			cutoff_line.setBackgroundResource(R.drawable.my_center_line);
			bg = BitmapFactory.decodeResource(getResources(), R.drawable.fresh);
			textColor = Color.BLACK;
			settingTextColor = Color.parseColor("#66000000");
			break;
		case 3: // 乐观
			seekBarProgress = getResources().getDrawable(R.drawable.po_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_thumb2);
			header_rl.setBackgroundColor(Color.WHITE);
			setting_buttom.setBackgroundColor(Color.WHITE);
			seekbar_bottom_bg.setBackgroundColor(Color.WHITE);
			cutoff_line.setBackgroundResource(R.drawable.my_center_line);
			bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.optimistic);
			textColor = Color.BLACK;
			settingTextColor = Color.parseColor("#66000000");
			break;
		case 5: // 柔嫩
			seekBarProgress = getResources().getDrawable(R.drawable.po_seekbar1);
			seekBarThumb = getResources().getDrawable(
					R.drawable.seekbar_thumb2);
			header_rl.setBackgroundColor(Color.WHITE);
			setting_buttom.setBackgroundColor(Color.WHITE);
			seekbar_bottom_bg.setBackgroundColor(Color.WHITE);
			cutoff_line.setBackgroundResource(R.drawable.my_center_line);
			bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.morbidezza);
			textColor = Color.BLACK;
			settingTextColor = Color.parseColor("#66000000");
			break;
		}
		set_progress.setProgressDrawable(seekBarProgress);
		set_progress.setThumb(seekBarThumb);
		dushu_title.setTextColor(settingTextColor);
		tv_catalog.setTextColor(settingTextColor);
		tv_textfont.setTextColor(settingTextColor);
		tv_dark.setTextColor(settingTextColor);
		tv_setting.setTextColor(settingTextColor);
		// The new background and text colour go to bookpage together with curCanvas, the page that
		// is on screen.
		bookpage.setTheme(bg, textColor, curCanvas);

		// Both halves get the current bitmap, so the widget shows the restyled page with no turn
		// in progress.
		pageWidget.setBitmaps(curBitmap, curBitmap);
		pageWidget.postInvalidate();
	}

	@ViewInject(R.id.seekbar_bottom_bg)
	private View seekbar_bottom_bg;
	@ViewInject(R.id.setting_ll)
	private LinearLayout setting_ll;
	@ViewInject(R.id.tv_catalog)
	private TextView tv_catalog;
	@ViewInject(R.id.tv_textfont)
	private TextView tv_textfont;
	@ViewInject(R.id.tv_dark)
	private TextView tv_dark;
	@ViewInject(R.id.tv_setting)
	private TextView tv_setting;

	@ViewInject(R.id.fl_header)
	private FrameLayout fl_header;
	@ViewInject(R.id.cutoff_line)
	private View cutoff_line;

	@ViewInject(R.id.header_rl)
	private RelativeLayout header_rl;

	/**
	 * 从本地获取，返回true或false
	 */
	protected boolean checkFromLocal(String b_id) {
		// The key has the same course-id_b_id form used when sendDushu stores a chapter.
		return FileDownLoadManager.hasDownLoadDushu(bookContent.kc_id + "_"
				+ b_id);
	}

	/**
	 * 获取详情
	 */
	private String getBook(String b_id) {
		// A logged-in user's Acode and uid are appended, and the user is read again so the
		// credentials are current; a guest gets only kc_id and b_id.
		String url = "";
		if (UserInfoUtil.isLogin()) {
			userBean = UserInfoUtil.getUser();
			url = "http://api.reader.example/getval_utf8?Action=getBookContent&kc_id="
					+ bookContent.kc_id
					+ "&b_id="
					+ b_id
					+ "&Acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username;
		} else {
			url = "http://api.reader.example/getval_utf8?Action=getBookContent&kc_id="
					+ bookContent.kc_id + "&b_id=" + b_id;
		}
		return url;
	}

	/**
	 * The request now in flight, or null. The loading dialog's cancel aborts it, and both
	 * callbacks clear it.
	 */
	HttpHandler<String> send;

	/**
	 * Opens chapter b_id at pageNum. The local check only decides whether to show a loading
	 * dialog, and only if none is already open; the request itself is always sent.
	 */
	public void loadCurrentBook(final String b_id, final String pageNum) {
		// 先看看本地有没有，如果有就不用再去请求
		if (!checkFromLocal(b_id)) {
			if (DialogManager.isNull()) {
				LoadingViewDialog loadingViewDialog = new LoadingViewDialog(this, "跳转中...", new MyOnCancelListener() {
					@Override
					public void cancel() {
						if (send != null) {
							send.cancel();
							send = null;
						}
					}
				});
				DialogManager.show(loadingViewDialog);
			}
		}
			send = FileDownLoadManager.sendDushu(bookContent.kc_id + "_" + b_id,
					getBook(b_id),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							Toast.makeText(DushuYueduActivity.this, "跳转失败",
									3000).show();
							send = null;
							DialogManager.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// A reply that is not book content, such as an error or a
							// not-purchased answer, is sent through onFailure, so the user sees
							// the same toast.
							if (!DushuItemActivity.isBook(result)) {// 出错、未购买的回答：同失败
								onFailure(null, result);
								return;
							}
							Gson gson = new Gson();
							bookContent = gson.fromJson(result,
									DushuItemActivity.BookContent.class);

							send = null;
							DialogManager.dismiss();

							// This activity restarts itself with the same extras keys that
							// initData reads ("book_content", "url", "pageNum"), so the new
							// chapter gets a fresh BookPage and bitmaps.
							Intent intent = new Intent(DushuYueduActivity.this,
									DushuYueduActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("book_content", bookContent);
							bundle.putString("url", b_id);
							bundle.putString("pageNum", pageNum);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					});
	}

	/**
	 * Needs itemPop to be non-null, which holds only while the chapter pop opened from
	 * dushu_mulu_ll is kept.
	 */
	public void loadBiji() {
		itemPop.loadBijiList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE serves as both request and result code. When both match, the open pop's
		// note list is reloaded.
		if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
			// 表示 发了评论
			if (itemPop != null) {
				itemPop.loadBijiList();
			}
		}
	}

	public void setPopNull() {
		itemPop = null;
	}

	/**
	 * 是否添加了书签
	 */
	private boolean hasAddedShuqian = false;

	private UserBean userBean;

	/** 翻到的另一章，由 BookPage 交来 */
	public void setBookContent(DushuItemActivity.BookContent bookContent) {
		this.bookContent = bookContent;
	}

	/**
	 * Moves the disabled reading progress bar; the value is used as given.
	 */
	public void setSeekProgress(int progress) {
		set_progress.setProgress(progress);
	}

	private DushuItemActivity.BookContent bookContent;
	
	private String b_id;
	
	private String mPageNum;
	
	@Override
	public void initData() {
		// The extras must carry "book_content", so this activity cannot open without a
		// BookContent. The title is capped by formatTitle and the chapter is built from title_2
		// and content.
		Bundle bundle = getIntent().getExtras();
		bookContent = (DushuItemActivity.BookContent) bundle.getSerializable("book_content");
		b_id = bundle.getString("url");
		mPageNum = bundle.getString("pageNum");
		dushu_title.setText(formatTitle(bookContent.kc_title));
		chapter = new Chapter(bookContent.title_2, bookContent.content, 1);

		// The handler runs on the main thread, so the view can be measured and changed there even
		// though ticks come from the Timer thread.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A width of 0 means dushu_ll has not been laid out yet, so the tick is
					// ignored and the next one tries again.
					if (dushu_ll.getWidth() != 0) {
						int w = dushu_ll.getWidth();
						int h = dushu_ll.getHeight();

						Log.i("LinearLayoutW", dushu_ll.getWidth() + "");
						Log.i("LinearLayoutH", dushu_ll.getHeight() + "");

						timer.cancel();
						removeMessages(1); // ticks already queued
						// The widget is built with the measured size, for example 1080 by 1700,
						// and replaces the injected pageWidget; initWidget then makes bitmaps of
						// that same size.
						pageWidget = new PageWidget(DushuYueduActivity.this,
								w, h);
						dushu_ll.addView(pageWidget);
						initWidget(w, h);
					}
				}
			}
		};

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		};
		// Every 10 ms after a 10 ms delay, until the handler or onDestroy cancels it.
		timer.schedule(task, 10, 10); // ticks until dushu_ll is laid out

		progressBar1.setVisibility(View.INVISIBLE); // 隐藏 圆形进度条
	}

	/**
	 * 获得页码
	 */
	public int getPage_i() {
		// These getters read from bookpage, so they fail until initWidget has run.
		return bookpage.getPageNum();
	}

	public String getB_id() {
		return bookpage.getB_id();
	}

	public int getPageTatol() {
		return bookpage.getPageTatol();
	}

	public Canvas getNextCanvas() {
		return nextCanvas;
	}

	public BookPage getBookpage() {
		return bookpage;
	}

	/**
	 * Polls for the layout of dushu_ll; cancelled once the widget is built, or in onDestroy.
	 */
	private Timer timer;

	@SuppressLint("ClickableViewAccessibility")
	private void initWidget(int w, int h) {
		System.out.println(w + "\t" + h);
		// Each ARGB_8888 bitmap takes 4 bytes per pixel, so 1080 by 1700 uses about 7.3 MB, and
		// there are two of them.
		curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 赋值为屏幕宽度、高度
		nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		curCanvas = new Canvas(curBitmap);
		nextCanvas = new Canvas(nextBitmap);
		bookpage = new BookPage(w, h, chapter, bookContent, this, b_id,
				curCanvas, nextCanvas, mPageNum);
		initShuqian();
		if (isDark) {
			updateTheme(1);
		} else {
			updateTheme(0);
		}
		pageWidget.setBitmaps(curBitmap, curBitmap);

		dushu_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returning false on ACTION_DOWN makes Android skip the rest of that gesture,
				// which is how taps on the header or at the book's ends stop a page turn.
				boolean ret = false;
				if (v == dushu_ll) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						float x = e.getX();
						Debug.d(TAG, "屏宽:" + pageWidget.getWidth());
						Debug.d(TAG, "横坐标:" + x);
						if (fl_header.getVisibility() == View.VISIBLE) {
							// 如果 header 是 VISIBLE 点击隐藏 设置 返回
							fl_header.setVisibility(View.GONE);
							return ret;
						} else {
							// A band 80 px wide around the middle toggles the header. With a width
							// of 1080 the centre is 540, so x from 500 to 580 toggles it and other
							// x starts a turn.
							if (x >= (pageWidget.getWidth() / 2 - 40)
									&& x <= pageWidget.getWidth() / 2 + 40) {
								if (fl_header.getVisibility() != View.VISIBLE) {
									fl_header.setVisibility(View.VISIBLE);
								} else {
									fl_header.setVisibility(View.GONE);
								}
								return ret;
							} else {
								Debug.d(TAG, "准备");
								// The current page is redrawn before moving, so curCanvas shows
								// the page as it was. prePage or nextPage returns false at the
								// start or end of the book, and the touch is dropped.
								pageWidget.abortAnimation();
								pageWidget.calcCornerXY(e.getX(), e.getY());
								bookpage.draw(curCanvas);
								if (pageWidget.DragToRight()) {
									Debug.d(TAG, "开始");
									if (!bookpage.prePage())
										return ret;
									Debug.d(TAG, "向左滑");
									bookpage.draw(nextCanvas);
								} else {
									Debug.d(TAG, "开始");
									if (!bookpage.nextPage())
										return ret;
									Debug.d(TAG, "向右滑");
									bookpage.draw(nextCanvas);
								}
								// Set only after both canvases are drawn, so the widget curls from
								// the old page to the new one.
								pageWidget.setBitmaps(curBitmap, nextBitmap);
							}
						}
					}
					// Every event in the gesture reaches this point, such as move and up as well
					// as an accepted down, and the widget's answer decides whether the gesture
					// continues.
					ret = pageWidget.doTouchEvent(e);
				}
				return ret;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A second cancel of a Timer has no effect, so this is harmless when the handler has
		// already cancelled it.
		timer.cancel(); // 关时 dushu_ll 可能还没量好，计时还在走
	}

	/**
	 * Shows the cur and next bitmaps as they are, for callers that drew into them from outside.
	 */
	public void drawRefresh() {
		pageWidget.setBitmaps(curBitmap, nextBitmap);
		pageWidget.postInvalidate();
	}

	/**
	 * Shows the bookmark hint overlay once, saving the flag as false before it appears; tapping it
	 * makes it INVISIBLE.
	 */
	private void checkIsFirst() {
		boolean is_first = SharedPreferencesUtils
				.getBoolean(MyApplication.getInstance(),
						"is_first_dushu_yuedu");
		if (is_first) {
			first_run_ll.getBackground().setAlpha(200);
			is_first = false;
			SharedPreferencesUtils.saveBoolean(
					MyApplication.getInstance(),
					"is_first_dushu_yuedu", is_first);
			first_run_ll.setVisibility(View.VISIBLE);
			first_run_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					first_run_ll.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first closes whichever guide overlay is showing, and only then falls through to the
		// normal back handling that finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (first_run_back_ll.getVisibility() == View.VISIBLE) {
				first_run_back_ll.setVisibility(View.GONE);
				handled = true;
			} else if (first_run_ll.getVisibility() == View.VISIBLE) {
				first_run_ll.setVisibility(View.INVISIBLE);
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private ItemPop itemPop;

	private DushuMorePop dushuMorePop;

	private DushuSetPop dushuSetPop;

	/**
	 * 进行格式化 截取字符串
	 */
	private CharSequence formatTitle(String kc_title) {
		// Titles longer than 15 characters are cut to the first 15 plus "...", so a 20-character
		// title becomes 18 characters.
		if (kc_title.length() > 15) {
			kc_title = kc_title.substring(0, 15) + "...";
		}
		return kc_title;
	}

	/**
	 * 亮度调节 SeekBar
	 */
	private SeekBar lightSeekBar;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The value is read from lightSeekBar, not from the progress argument, and is saved on
		// every change, so the next launch reopens at this brightness; progress 30 gives 0.3.
		light = lightSeekBar.getProgress();
		SharedPreferencesUtils.saveInt(this, "light", light);
		lp.screenBrightness = light / 100f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// Handles clicks coming from DushuSetPop: the four theme buttons clear night mode and
		// apply flags 2 to 5, and the size buttons make bookpage redraw into curCanvas. Each
		// choice closes the pop.
		switch (v.getId()) {
		case R.id.ll_nostalgia:
			isDark = false;
			updateTheme(2);
			dushuSetPop.dismiss();
			break;
		case R.id.ll_fresh:
			isDark = false;
			updateTheme(4);
			dushuSetPop.dismiss();
			break;
		case R.id.ll_optimistic:
			isDark = false;
			updateTheme(3);
			dushuSetPop.dismiss();
			break;
		case R.id.ll_morbidezza:
			isDark = false;
			updateTheme(5);
			dushuSetPop.dismiss();
			break;
		case R.id.tv_size_subtruct:
			bookpage.jianTextSize(curCanvas);
			dushuSetPop.dismiss();
			break;
		case R.id.tv_size_add:
			bookpage.addTextSize(curCanvas);
			dushuSetPop.dismiss();
			break;
		}
	}
}
