/*
 * Shows one book's detail screen and opens it for reading or offline caching. loadInfo fetches the
 * course info, whose success starts the recommendation request, whose success starts the first
 * comment page; that last step swaps the detail page view into the tab frame and records the book
 * in the local history table. Reading and caching share one path: loadDushu fetches and keeps the
 * chapter index, then daikaiDushu picks a chapter, requests its content and either offers a
 * purchase, opens the cache screen or opens the reader. The isXiazai flag picks between those last
 * two, and sendGet holds the running index or chapter request so a loading dialog's cancel can
 * abort it.
 */
package com.bradador;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ArticleBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.bean.DushuMuluBean;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.TuijianBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.page.DushuXqPage;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.net.HttpAPI;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DushuItemActivity extends BaseActivity
{
	/**
	 * Login for reading uses this request code so onActivityResult can resume opening the book;
	 * login from the download and collect buttons uses code 1, which only refreshes userBean.
	 */
	private static final int LIJI_REQUEST_CODE = 2;

	protected static final String TAG = "DushuItemActivity";

	@ViewInject(R.id.scroll_view_main)
	private ScrollView scroll_view_main;

	@ViewInject(R.id.pinglun_et)
	private EditText pinglun_et;

	@ViewInject(R.id.input_back_ll)
	private LinearLayout input_back;

	@ViewInject(R.id.pinglun_btn)
	private Button pinglun_btn;

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;

	@ViewInject(R.id.dushu_img)
	private ImageView dushu_img;

	@ViewInject(R.id.shangchuan_tv)
	private TextView shangchuan_tv;

	@ViewInject(R.id.xia_zai_huancun)
	private Button xia_zai_huancun;

	@ViewInject(R.id.dushu_title)
	private TextView dushu_title;

	@ViewInject(R.id.dushu_jifen)
	private TextView dushu_jifen;

	@ViewInject(R.id.dianji_hot_tv)
	private TextView dianji_hot_tv;

	@ViewInject(R.id.pl_tab)
	private TextView pl_tab;

	@ViewInject(R.id.dushu_item_title)
	private TextView dushu_item_title;

	/**
	 * Static, so it keeps the image of the most recently loaded course across instances of this
	 * screen.
	 */
	public static String kc_image;

	@ViewInject(R.id.pinglun_dushu_tab_iv)
	private LinearLayout pinglun_tab_iv;

	@ViewInject(R.id.xiangqing_tab)
	private TextView xiangqing_tab;

	@ViewInject(R.id.xiangqin_tab_iv)
	private LinearLayout xiangqin_tab_iv;

	@ViewInject(R.id.tab_main)
	private FrameLayout tab_main;

	@ViewInject(R.id.liji_yuedu_btn)
	private Button liji_yuedu_btn;

	@ViewInject(R.id.jiaru_shoucang)
	private Button jiaru_shoucang;

	private PinglunBean pinglunBean;

	private List<PinglunBean.PinglunItem> list;

	/**
	 * Comment page sent by getPinglunListUrl; reset to 1 after a comment is posted so the
	 * refreshed list starts from the first page.
	 */
	private int page = 1;

	private DushuXqPage dushuXqPage;

	private int kc_id;

	private UserBean userBean;

	private View xqView;

	/**
	 * Handle of the comment-posting request, cleared on success or error so the dialog's cancel
	 * only aborts a live request.
	 */
	private HttpHandler<String> send;

	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;

	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;

	@ViewInject(R.id.main_content_ll)
	private LinearLayout main_content;

	/**
	 * Taken from the "video_item" extra; when it is null, loadPl skips saveDushu, so no history
	 * row is written.
	 */
	private CourseListBean.CourseItem courseItem;

	private String actionString;

	/**
	 * Chapter index, fetched once by loadDushu and reused on later reading or download clicks.
	 */
	private DushuMuluBean dushuMuluBean;

	/**
	 * Handle of the current index or chapter request; each callback nulls it so the cancel
	 * listeners never cancel a finished request.
	 */
	HttpHandler<String> sendGet;

	/**
	 * Chooses what a successful chapter response does in daikaiDushu: true opens the cache screen,
	 * false parses it and opens the reader.
	 */
	private boolean isXiazai = false;

	private DbUtils dbUtils;

	String b_id;

	/**
	 * Set only after a chapter response parses as a book for the reader, so the download button
	 * skips the network only after the book has been read once.
	 */
	BookContent bookContent;

	@Override
	public void initViews()
	{
		// Three cases: guests go to login with request code 1; if a chapter was already loaded,
		// the cache screen opens directly; otherwise the index and chapter are fetched with
		// isXiazai set.
		xia_zai_huancun.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View paramView)
			{
				//游客先去登录
				if (!UserInfoUtil.isLogin())
				{
					startActivityForResult(new Intent(DushuItemActivity.this, LoginUserActivity.class), 1);
				}
				//已拿到书的内容，就进入缓存页面
				else if (bookContent!=null)
				{
					Intent intent = new Intent(DushuItemActivity.this,DushuHuancunActivity.class);
					intent.putExtra("kc_id", kc_id+"");
					startActivity(intent);
				}
				//没拿到内容：拿目录（已有就不再拿）和内容
				else
				{
					// Must be set before loadDushu, because daikaiDushu's success callback reads
					// it to decide between the cache screen and the reader.
					isXiazai = true;
					loadDushu();
				}
			}
		});
		back_ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		pl_tab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pl_tab.setTextColor(Color.parseColor("#000000"));
				xiangqing_tab.setTextColor(Color.parseColor("#cccccc"));
				pinglun_tab_iv.setVisibility(View.VISIBLE);
				xiangqin_tab_iv.setVisibility(View.INVISIBLE);
				// Tab 1 is the comment list; the comment input bar is shown only on this tab.
				dushuXqPage.setTab(1);
				loadPlInput(true);
			}
		});
		liji_yuedu_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View paramView)
			{
				if (!UserInfoUtil.isLogin()) {
					Intent intent = new Intent(DushuItemActivity.this,LoginUserActivity.class);
					startActivityForResult(intent, LIJI_REQUEST_CODE );
				}else{
					// Reset here because a prior download click may have left it true, which would
					// send this click to the cache screen.
					isXiazai = false;
					loadDushu();
				}
			}

		});

		xiangqing_tab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				xiangqing_tab.setTextColor(Color.parseColor("#000000"));
				pl_tab.setTextColor(Color.parseColor("#cccccc"));
				xiangqin_tab_iv.setVisibility(View.VISIBLE);
				pinglun_tab_iv.setVisibility(View.INVISIBLE);
				// Tab 0 is the details view; the comment input bar is hidden again.
				dushuXqPage.setTab(0);
				loadPlInput(false);
			}
		});

		pinglun_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断是否登录
				if (!UserInfoUtil.isLogin())
				{
					// 没登陆
					Toast.makeText(DushuItemActivity.this, "请先登录", 3000).show();
				}
				else
				{
					// 登陆了
					userBean = UserInfoUtil.getUser();
					// 判断输入框是否为空
					String send_str = pinglun_et.getText().toString();
					if (TextUtils.isEmpty(send_str))
					{
						// 空
						Toast.makeText(DushuItemActivity.this, "请输入评论内容", 3000).show();
					}
					else
					{
						// 发送评论
						send(send_str);
					}

				}
			}
		});

		jiaru_shoucang.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断是否登录
				if (!UserInfoUtil.isLogin())
				{
					// 没登陆
					startActivityForResult(new Intent(DushuItemActivity.this, LoginUserActivity.class), 1);
				}
				else
				{
					// 登陆了
					HttpUtils httpUtils = new HttpUtils();
					// The Toast appears only when the response's result field equals "success";
					// any other result is silently ignored.
					httpUtils.sendGet(DushuItemActivity.this, getCollectUrl(), CollectResultBean.class, httpUtils.new HttpCallBack()
					{
						@Override
						public void LoadSuccess(Object bean)
						{
							CollectResultBean collectResult = (CollectResultBean) bean;
							if ("success".equals(collectResult.result))
							{
								Toast.makeText(DushuItemActivity.this, "收藏成功", 3000).show();
							}
						}

						@Override
						public void LoadError()
						{
							super.LoadError();
						}
					});
				}

			}
		});

	}

	/**
	 * Fetches the chapter index only when none is cached, then hands over to daikaiDushu; on index
	 * failure the dialog is dismissed and nothing opens.
	 */
	private void loadDushu()
	{
		if(dushuMuluBean == null)
		{
			// A dialog shown here stays up through daikaiDushu, whose own isNull check then avoids
			// stacking a second one.
			if (DialogManager.isNull())
			{
				MyOnCancelListener myOnCancelListener = new MyOnCancelListener()
				{
					@Override
					public void cancel()
					{
						DialogManager.dismiss();
						if (sendGet != null)
						{
							sendGet.cancel();
							sendGet = null;
						}
					}
				};
				LoadingViewDialog loadingViewDialog = new LoadingViewDialog(DushuItemActivity.this, "正在打开", myOnCancelListener);
				DialogManager.show(loadingViewDialog);
			}
			HttpUtils httpUtils = new HttpUtils();

			// Stored so the cancel listener can abort the index request while it is in flight.
			sendGet = httpUtils.sendGet(DushuItemActivity.this, getMulu(), DushuMuluBean.class, httpUtils.new HttpCallBack()
			{
				@Override
				public void LoadSuccess(Object bean)
				{
					sendGet = null;
					dushuMuluBean = (DushuMuluBean) bean;
					daikaiDushu();
				}

				@Override
				public void LoadError()
				{
					super.LoadError();
					sendGet = null;
					DialogManager.dismiss();
				}
			});
		}
		else
		{
			daikaiDushu();
		}
	}

	/**
	 * 1.判断本地有没有
	 * 2.本地没有再去拿书的内容
	 * 3.未购买则弹出购买
	 * 4.拿到内容，跳到阅读或缓存页面
	 */
	private void daikaiDushu()
	{
		// Needed because daikaiDushu is also entered directly, with a cached index or after a
		// purchase, when no loading dialog is showing.
		if (DialogManager.isNull())
		{
			MyOnCancelListener myOnCancelListener = new MyOnCancelListener()
			{
				@Override
				public void cancel()
				{
					DialogManager.dismiss();
					if (sendGet != null)
					{
						sendGet.cancel();
						sendGet = null;
					}
				}
			};
			LoadingViewDialog loadingViewDialog = new LoadingViewDialog(DushuItemActivity.this, "正在打开", myOnCancelListener);
			DialogManager.show(loadingViewDialog);
		}
		// The last chapter opened is stored per book, e.g. kc_id 42 uses key "42_zhangjie_id"; an
		// empty value falls back to the first chapter.
		b_id = SharedPreferencesUtils.getString(MyApplication.getInstance(), kc_id+"_zhangjie_id");
		if (TextUtils.isEmpty(b_id)) {
			// Assumes the index has at least one section holding at least one chapter; an empty
			// list here would throw.
			b_id = dushuMuluBean.index_1.get(0).index_2.get(0).b_id;
		}
		// 第一步，先从本地查有没有
		if (checkFromLocal(b_id))
		{
			// 本地有
			DialogManager.dismiss();
		}
			Debug.d(TAG, getBook(b_id));
			// The download key is "<kc_id>_<b_id>", e.g. "42_7", the same key checkFromLocal looks
			// up.
			sendGet = FileDownLoadManager.sendDushu(kc_id + "_" + b_id, getBook(b_id), new RequestCallBack<String>()
			{
				@Override
				public void onFailure(HttpException arg0, String arg1)
				{
					DialogManager.dismiss();
					sendGet = null;
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0)
				{
					sendGet = null;
					DialogManager.dismiss();
					String bookString = arg0.result;
					Debug.d(TAG, "读书的内容是:"+bookString);
					// An unpurchased book is recognised by the raw text prefix before any parsing,
					// then the JSON gives the error code.
					if (bookString.startsWith("{\"errorMessage\":\"未购买")) {
						Gson gson = new Gson();
						ResultBean resultBean = gson.fromJson(bookString, ResultBean.class);
						// Error code -4 means not bought; after a successful purchase daikaiDushu
						// runs again to request the same chapter.
						if (resultBean.errorCode == -4) {
							//未购买
							if (DialogManager.isNull()) {
								//创建对象
								BuyDialog buyDialog = new BuyDialog(DushuItemActivity.this,String.valueOf(kc_id),
										new OnBuySuccessListener() {
									@Override
									public void success() {
										Debug.d(TAG, "购买好了");
										daikaiDushu();
									}
								});
								DialogManager.show(buyDialog);
							}

						}
					} else {
						//拿到了
						if (isXiazai) {
							Intent intent = new Intent(DushuItemActivity.this,DushuHuancunActivity.class);
							intent.putExtra("kc_id", kc_id+"");
							startActivity(intent);

						}else if (!isBook(bookString)) {
							// A response that is neither an unpurchased error nor a book only
							// dismisses the dialog and clears the handle; no screen opens.
							onFailure(null, bookString);
						}else {
							Gson gson = new Gson();
							bookContent = gson.fromJson(bookString, BookContent.class);
							Debug.d(TAG, bookContent.toString()+"-------");
							Debug.d(TAG, bookContent.nextid+"-------");
							Debug.d(TAG, bookContent.proid+"-------");

							Intent intent = new Intent(DushuItemActivity.this,DushuYueduActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("book_content",bookContent);
							bundle.putString("url", b_id);
							// The reader's saved page is looked up under "<kc_id>_position" using
							// the kc_id from the response, and sent only when present.
							String position = SharedPreferencesUtils.getString(MyApplication.getInstance(),bookContent.kc_id+"_position");
							if (!TextUtils.isEmpty(position)) {
								bundle.putString("pageNum", position);
							}
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
	}

	private String getMulu()
	{
		return "http://api.reading.example/getval_utf8?Action=getBookIndexs&Kc_id=" + kc_id + "&Kc_types=2";
	}

	/**
	 * Logged-in users get their Acode and username added; a random number 0–999 is appended as a
	 * bare parameter, so repeated requests for one chapter usually differ in URL.
	 */
	private String getBook(String b_id)
	{
		String url;
		if (UserInfoUtil.isLogin())
		{
			userBean = UserInfoUtil.getUser();
			url = "http://api.reading.example/getval_utf8?Action=getBookContent&kc_id=" + kc_id + "&b_id=" + b_id
					+ "&Acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&"
					+ new Random().nextInt(1000);
		}
		else
		{
			url = "http://api.reading.example/getval_utf8?Action=getBookContent&kc_id=" + kc_id + "&b_id=" + b_id
					+ "&"
					+ new Random().nextInt(1000);
		}

		return url;
	}

	protected boolean checkFromLocal(String b_id)
	{
		// True when a chapter has already been downloaded under the same "<kc_id>_<b_id>" key that
		// daikaiDushu downloads to.
		return FileDownLoadManager.hasDownLoadDushu(kc_id + "_" + b_id);
	}

	/**
	 * Posts a comment; on success it clears the input and reloads the comment list without
	 * rebuilding the tab frame.
	 */
	private void send(String send_str)
	{
		if (DialogManager.isNull())
		{
			MyOnCancelListener myOnCancelListener = new MyOnCancelListener()
			{
				@Override
				public void cancel()
				{
					if (send != null)
					{
						send.cancel();
						send = null;
					}
				}
			};
			LoadingViewDialog loadingViewDialog = new LoadingViewDialog(DushuItemActivity.this, "评论中......", myOnCancelListener);
			DialogManager.show(loadingViewDialog);
		}
		HttpUtils httpUtils = new HttpUtils();
		send = httpUtils.sendGet(DushuItemActivity.this, getSendPinglunUrl(send_str), ResultBean.class, httpUtils.new HttpCallBack()
		{
			@Override
			public void LoadSuccess(Object bean)
			{
				DialogManager.dismiss();
				send = null;
				ResultBean resultBean = (ResultBean) bean;
				// Any non-null parsed response counts as success; the error fields are not
				// checked.
				if (resultBean != null)
				{
					Toast.makeText(DushuItemActivity.this, "评论成功", 3000).show();
					page = 1;
					pinglun_et.setText("");
					loadPl(false);
				}

			}

			@Override
			public void LoadError()
			{
				super.LoadError();
				DialogManager.dismiss();
				send = null;
			}
		});
	}

	private String getSendPinglunUrl(String send_str)
	{
		// Requires userBean to be set, which the comment button's handler does just before calling
		// send; the comment text is encoded before being added.
		return "http://api.reading.example/getval_utf8?Action=SaveCoursePL&Acode=" + CommonUtil.getUserAcode(userBean)
				+ "&plcontent=" + HttpAPI.encodeParam(send_str) + "&uid=" + userBean.username + "&cid=" + kc_id;
	}

	/** getBookContent 的回答是不是一章：出错、未购买的回答和坏的 JSON 都不是 */
	public static boolean isBook(String result)
	{
		try
		{
			// A parse that succeeds but lacks content, e.g. "{}" or an error object, returns
			// false, as does malformed JSON via the catch.
			BookContent book = new Gson().fromJson(result, BookContent.class);
			return book != null && book.content != null;
		}
		catch (JsonSyntaxException e)
		{
			return false;
		}
	}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_dushu_item);
		// Injection must follow setContentView, since it looks the annotated view ids up in the
		// layout just set.
		ViewUtils.inject(this);
	}

	@Override
	public void initData()
	{
		// A missing extra gives 0, which is then used in every request URL.
		kc_id = getIntent().getIntExtra("kc_id", 0);
		dushuXqPage = new DushuXqPage(this, kc_id);
		actionString = getIntent().getAction();
		// The "pl_action" intent action opens the screen on the comment tab with the input bar
		// shown.
		if ("pl_action".equals(actionString))
		{
			pl_tab.setTextColor(Color.parseColor("#000000"));
			xiangqing_tab.setTextColor(Color.parseColor("#cccccc"));
			pinglun_tab_iv.setVisibility(View.VISIBLE);
			xiangqin_tab_iv.setVisibility(View.INVISIBLE);
			dushuXqPage.setTab(1);
			loadPlInput(true);
		}
		dbUtils = DbUtils.create(this);
		// Assumes the intent carries extras, as jumpTo's always does through kc_id; with none,
		// getSerializable would be called on null.
		Bundle bundle = getIntent().getExtras();
		courseItem = (CourseListBean.CourseItem) bundle.getSerializable("video_item");
		loadInfo();
	}

	/**
	 * Entry point of the load chain; every error panel's retry restarts from here, so a retry
	 * refetches the info, recommendations and comments in order.
	 */
	public void loadInfo()
	{
		main_content.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		String url;
		if (UserInfoUtil.isLogin())
		{
			userBean = UserInfoUtil.getUser();
			url = getUrl(true);
		}
		else
		{
			url = getUrl(false);
		}
		httpUtils.sendGet(DushuItemActivity.this, url, ArticleBean.class, httpUtils.new HttpCallBack()
		{
			// These loads report failure through the inline error panel instead.
			@Override
			public boolean isLoadErrorDialog()
			{
				return false;
			}

			@Override
			public void LoadSuccess(Object bean)
			{
				error_data_ll.setVisibility(View.INVISIBLE);
				main_content.setVisibility(View.VISIBLE);
				ArticleBean courseInfo = (ArticleBean) bean;
				if (courseInfo != null)
				{
					dushu_title.setText(courseInfo.kc_title);
					dushu_item_title.setText(courseInfo.kc_title);
					dushu_jifen.setText(courseInfo.kc_money + "积分");
					BitmapUtils bitmapUtil = BitmapHelp.getBitmapUtils();
					bitmapUtil.display(dushu_img, courseInfo.kc_img);

					kc_image = courseInfo.kc_img;

					shangchuan_tv.setText("上传：" + courseInfo.teacher);
					dianji_hot_tv.setText("点击：" + courseInfo.hot);
					dushuXqPage.refresh(courseInfo.kc_info);

					// Without a course id the chain stops here: the spinner hides, but the tab
					// frame is never filled because loadPl(true) does not run.
					if (courseInfo.kc_id != null)
					{
						loadTuijian();
					}
					else
					{
						progressBar1.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void LoadError()
			{
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				main_content.setVisibility(View.INVISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadInfo();
					}
				});
			}
		});
	}

	protected void loadTuijian()
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(DushuItemActivity.this, getTuijianUrl(), TuijianBean.class, httpUtils.new HttpCallBack()
		{
			@Override
			public boolean isLoadErrorDialog()
			{
				return false;
			}

			@Override
			public void LoadSuccess(Object bean)
			{
				TuijianBean tuijianBean = (TuijianBean) bean;
				// Recommended courses feed the detail page's adapter before the comment list is
				// requested.
				List<TuijianBean.SameCourseItem> sameCourse = tuijianBean.sameCourse;
				dushuXqPage.setAdapter(sameCourse);
				loadPl(true);
			}

			@Override
			public void LoadError()
			{
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				main_content.setVisibility(View.INVISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadInfo();
					}
				});
			}
		});
	}

	private String getTuijianUrl()
	{
		return "http://api.reading.example/getval_utf8?Action=GetSameCourse&kc_types=2&cid=" + kc_id;
	}

	private String getUrl(boolean isLoad)
	{
		// The guest URL omits Acode and uid; the logged-in form needs userBean, which loadInfo
		// sets just before calling this.
		if (!isLoad)
		{
			return "http://api.reading.example/getval_utf8?Action=GetCourseInfo&kc_types=2&kc_id=" + kc_id;
		}
		return "http://api.reading.example/getval_utf8?Action=GetCourseInfo&kc_types=2&kc_id=" + kc_id + "&Acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&uid=" + userBean.username;
	}

	protected void loadPl(final boolean isFirst)
	{
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(DushuItemActivity.this, getPinglunListUrl(), PinglunBean.class, httpUtils.new HttpCallBack()
		{
			@Override
			public boolean isLoadErrorDialog()
			{
				return false;
			}

			@Override
			public void LoadSuccess(Object bean)
			{
				// Only the first load from the chain swaps the detail page view into the tab frame
				// and reveals the content; refreshes after posting a comment skip this.
				if (isFirst)
				{
					tab_main.removeAllViews();
					xqView = dushuXqPage.getView();
					tab_main.addView(xqView);
					progressBar1.setVisibility(View.INVISIBLE);
					main_content.setVisibility(View.VISIBLE);
				}
				pinglunBean = (PinglunBean) bean;
				list = pinglunBean.pllist;
				if (list == null)
				{
					Toast.makeText(DushuItemActivity.this, "加载失败", 3000).show();
				}
				else
				{
					dushuXqPage.setList(pinglunBean);
					// The count shows only the size of the fetched page, e.g. 10 comments on page
					// 1 gives "评论(10)".
					pl_tab.setText("评论(" + list.size() + ")");
				}
				if (courseItem!=null) {
					saveDushu();
				}
			}

			@Override
			public void LoadError()
			{
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				main_content.setVisibility(View.INVISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						error_data_ll.setVisibility(View.INVISIBLE);
						progressBar1.setVisibility(View.VISIBLE);
						loadInfo();
					}
				});
			}
		});
	}

	/**
	 * Writes a history row for the book, keyed by kc_id, with type 2 and the current date and
	 * time, from the list item passed in the intent.
	 */
	protected void saveDushu()
	{
		DbVideo dbVideo = new DbVideo();
		dbVideo.setKc_id(String.valueOf(kc_id));
		dbVideo.setDianji(String.valueOf(courseItem.hot));
		dbVideo.setImg(courseItem.img);
		dbVideo.setInfo(courseItem.info);
		dbVideo.setJifen(courseItem.money);
		dbVideo.setKc_type(2);
		dbVideo.setTitle(courseItem.title);
		Date curDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
		dbVideo.setRiqi(formatter.format(curDate));
		dbVideo.setTime(formatter1.format(curDate));
		try
		{
			// Updates the row if this kc_id is already stored, otherwise inserts; a database error
			// is printed and otherwise ignored.
			DbVideo findById = dbUtils.findById(DbVideo.class, String.valueOf(kc_id));
			if (findById != null)
			{
				dbUtils.update(dbVideo);
			}
			else
			{
				dbUtils.save(dbVideo);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public String getPinglunListUrl()
	{
		// The random number 0–999 makes successive comment requests for the same page usually
		// differ in URL.
		return "http://api.reading.example/getval_utf8?Action=GetCoursePL&cid=" + kc_id + "&page=" + page + "&"
				+ new Random().nextInt(1000);
	}

	/**
	 * Replaces this screen with one for a recommended book; only kc_id is passed, so the new
	 * screen's courseItem is null and it writes no history row.
	 */
	public void jumpTo(TuijianBean.SameCourseItem item)
	{
		Intent intent = new Intent(DushuItemActivity.this, DushuItemActivity.class);
		intent.putExtra("kc_id", item.kc_id);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows or hides the comment input bar and adjusts the scroll view to match.
	 */
	protected void loadPlInput(boolean open)
	{
		if (open)
		{
			input_back.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The 50dp bottom margin keeps the scroll view's end from sitting under the visible
			// input bar.
			layoutParams.setMargins(0, 0, 0, CommonUtil.dip2px(this, 50));
			scroll_view_main.setLayoutParams(layoutParams);
		}
		else
		{
			input_back.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			scroll_view_main.setLayoutParams(layoutParams);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the download and collect buttons; after login only userBean is
		// refreshed, and the user has to tap again.
		if (requestCode==1&&resultCode==LoginUserActivity.LOGIN_SUCCESS) {
			userBean = UserInfoUtil.getUser();
		}
		if (requestCode==LIJI_REQUEST_CODE&&resultCode==LoginUserActivity.LOGIN_SUCCESS) {
			userBean = UserInfoUtil.getUser();
			// Login started by the read button resumes opening the book.
			loadDushu();
		}
	}
	private String getCollectUrl()
	{
		// Relies on userBean having been set by loadInfo or onActivityResult while the user was
		// logged in.
		return "http://api.reading.example/getval_utf8?Action=SaveFavorite&Acode=" + CommonUtil.getUserAcode(userBean)
				+ "&uid=" + userBean.username
				+ "&cid=" + kc_id;
	}

	/**
	 * Response of the collect request; only the result field is read.
	 */
	class CollectResultBean
	{
		public String result;

	}

	/**
	 * Parsed chapter response; Serializable so it can travel in the Bundle to the reader, and
	 * isBook treats a null content as not a chapter.
	 */
	public class BookContent implements Serializable
	{
		public String kc_id;
		public String kc_title;
		public String teacher_id;
		public String zhang_id;
		public String title_1;
		public String title_2;
		public String content;
		public String proid;
		public String nextid;

		@Override
		public String toString()
		{
			return "BookContent [kc_id=" + kc_id + ", kc_title=" + kc_title +  ", title_2=" + title_2 + ", content=" + content
					+ ", proid=" + proid + ", nextid=" + nextid + "]";
		}
	}

	/**
	 * Error reply from the chapter and comment requests; errorCode -4 marks an unpurchased book in
	 * daikaiDushu.
	 */
	public class ResultBean
	{
		public  int errorCode;
		public  String errorMessage;

	}

}
