/*
 * Builds the user center page: it inflates its layout once, restores the saved header background
 * and wires the logout button. One click handler sends taps to their screens and cycles the header
 * background. On resume or refresh it reads the cached user and sends a login request with the
 * saved username and password. On success it saves the returned user and fills the nickname, the
 * three counters and the avatar. The avatar can also be replaced through the UploadIconListener
 * callbacks, which load the picture through ImageCache, and a result code of 5 from a started
 * activity carries a new nickname back to the page.
 */
package com.bradador.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bradador.AboutUsActivity;
import com.bradador.CourseSubscriptionActivity;
import com.bradador.HelpFeedBackActivity;
import com.bradador.JIfenJiluActivity;
import com.bradador.LoginUserActivity;
import com.bradador.MainActivity;
import com.bradador.MessageActivity;
import com.bradador.MyCollectCourse;
import com.bradador.MyDayiActivity;
import com.bradador.R;
import com.bradador.SettingActivity;
import com.bradador.SettingListMyNotesActivity;
import com.bradador.TuijianyouliActivity;
import com.bradador.UpdateMeActivity;
import com.bradador.WebActivity;
import com.bradador.ZhanghuActivity;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseFragment;
import com.bradador.bean.UserBean;
import com.bradador.cache.ImageCache;
import com.bradador.listener.UploadIconListener;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SetAlpha;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.img.CircleImageView;

public class MyCenterFragment extends BaseFragment implements UploadIconListener {

	private static final String TAG = "MyCenterFragment";
	/**
	 * Replaced in refreshUser, first by the cached user and then by the server's reply; the exam
	 * link in the click handler reads its acode and username.
	 */
	private UserBean userBean;
	private View view;
	@ViewInject(R.id.tv_my_zhanghu)
	private TextView tv_my_zhanghu;
	@ViewInject(R.id.tuijianyouli_tv)
	private TextView tuijianyouli_tv;
	@ViewInject(R.id.my_jifen_ll)
	private LinearLayout my_jifen_ll;
	@ViewInject(R.id.tv_my_jifen)
	private TextView tv_my_jifen;
	@ViewInject(R.id.tv_my_xuebi)
	private TextView tv_my_xuebi;
	@ViewInject(R.id.tv_my_tuijian)
	private TextView tv_my_tuijian;
	private Activity activity;

	@ViewInject(R.id.iv_head_portrait)
	private CircleImageView iv_head_portrait;
	@ViewInject(R.id.nickName)
	private TextView nickName;
	@ViewInject(R.id.iv_update_me)
	private ImageView iv_update_me;
	
	// 切换背景相关
	@ViewInject(R.id.ll_my_center_head)
	LinearLayout ll_my_center_head;
	@ViewInject(R.id.tv_change_bk)
	TextView tv_change_bk;
	/**
	 * Holds the next background index before it is wrapped back into range.
	 */
	int changeIndex;
	// 判断是否是第一次换背景
	boolean isFirstChangeBk;
	/**
	 * Index into headBackgrounds, persisted under "currentPicIndex"; the click handler wraps it
	 * from 7 back to 0, which matches the seven entries in the array.
	 */
	int currentPicIndex = 0;
	// 我的页面头部背景
	int[] headBackgrounds = new int[] { R.drawable.my_center_head,
			R.drawable.my_center_head_bk1, R.drawable.my_center_head_bk2,
			R.drawable.my_center_head_bk3, R.drawable.my_center_head_bk4,
			R.drawable.my_center_head_bk5, R.drawable.my_center_head_bk6 };
	@ViewInject(R.id.my_collect_rl)
	private RelativeLayout my_collect_rl;
	@ViewInject(R.id.my_exam_rl)
	private RelativeLayout my_exam_rl;
	@ViewInject(R.id.help_feedback_rl)
	private RelativeLayout help_feedback_rl;
	@ViewInject(R.id.setting_back_rl)
	private RelativeLayout setting_back_rl;

	private ImageCache imageCache = new ImageCache();

	@Override
	public void onAttach(Activity activity) {
		// Kept so intents can be built from it and so the logout handler can cast it to
		// MainActivity.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// The isLoad guard inflates and injects only once; later calls return the same view, so
		// the injected fields and listeners stay bound to what is on screen.
		if (!isLoad) {
			view = inflater.inflate(R.layout.frag_my_center, null);
			ViewUtils.inject(this, view);
			// The background hint stays visible only while the stored "isFirstChangeBk" flag is
			// true; the first tap on the header clears that flag.
			if (!SharedPreferencesUtils.getBoolean(ct, "isFirstChangeBk")) {
				tv_change_bk.setVisibility(View.INVISIBLE);
			}
			currentPicIndex = SharedPreferencesUtils.getInt(ct, "currentPicIndex");
			// The same SetAlpha call with 180 is used when the background is cycled, so a restored
			// background looks the same as a newly chosen one.
			ll_my_center_head.setBackgroundDrawable(SetAlpha.setAlpha(ct,
					headBackgrounds[currentPicIndex], 180));
			// The stored user is cleared before the login screen starts, so refreshUser finds no
			// user and sends no request until a new login saves one.
			view.findViewById(R.id.bt_logout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 清空用户数据
							UserInfoUtil.clean();
							((MainActivity) activity).startActivityForResult(
									LoginUserActivity.class, "logout");
						}
					});
			isLoad = true;
		}

		return view;
	}

	@Override
	public void initData() {

	}

	/**
	 * xUtils binds every listed id to this one method, and the switch tells them apart by view id;
	 * an id with no case does nothing.
	 */
	@OnClick({ R.id.iv_head_portrait, R.id.ll_my_center_head,
			R.id.iv_update_me, R.id.my_jifen_ll, R.id.xuebi_ll, R.id.xueshi_ll,
			R.id.tv_my_zhanghu, R.id.my_collect_rl,
			R.id.course_subscription_rl, R.id.my_exam_rl,
			R.id.my_notes_rl,R.id.my_dayi_rl, R.id.help_feedback_rl, R.id.setting_back_rl,
			R.id.about_us_rl, R.id.tuijianyouli_tv, R.id.tongzhi_tv })
	public void allClickLintener(View view) {
		switch (view.getId()) {
		// 修改头像
		case R.id.iv_head_portrait:
			// 更改头像放在更改个人页面里了
			startActivity(new Intent(activity, UpdateMeActivity.class));
			break;
		// 改变头部背景
		case R.id.ll_my_center_head:
			// 用于第一次点击时进行隐藏切换背景的提示
			if (SharedPreferencesUtils.getBoolean(ct, "isFirstChangeBk")) {
				SharedPreferencesUtils.saveBoolean(ct, "isFirstChangeBk",
						false);
			}
			if (!SharedPreferencesUtils.getBoolean(ct, "isFirstChangeBk") && tv_change_bk.getVisibility()==View.VISIBLE) {
				tv_change_bk.setVisibility(View.INVISIBLE);
			}
			
			// 设置MyCenterHead背景
			changeIndex = currentPicIndex + 1;
			currentPicIndex = changeIndex;
			if (currentPicIndex > 6) {
				currentPicIndex = 0;
			}
			// Saved before the drawable is applied, so the next initView restores this choice.
			SharedPreferencesUtils.saveInt(ct, "currentPicIndex", currentPicIndex);
			ll_my_center_head.setBackgroundDrawable(SetAlpha.setAlpha(ct,
					headBackgrounds[currentPicIndex], 180));
			break;
		// Request code 1; onActivityResult ignores the request code and acts only on result code
		// 5.
		case R.id.iv_update_me:
			// 更改用户信息（更改昵称，更改签名）
			startActivityForResult(new Intent(activity, UpdateMeActivity.class), 1);
			break;
		case R.id.my_jifen_ll:
			// The three counter rows all open JIfenJiluActivity and differ only in the intent
			// action ("jifen_action", "xuebi_action", "xueshi_action"), which that screen uses to
			// pick the record type.
			Intent intentJifen = new Intent(activity, JIfenJiluActivity.class);
			intentJifen.setAction("jifen_action");
			startActivity(intentJifen);
			break;
		case R.id.xuebi_ll:
			Intent intentXuebi = new Intent(activity, JIfenJiluActivity.class);
			intentXuebi.setAction("xuebi_action");
			startActivity(intentXuebi);
			break;
		case R.id.xueshi_ll:
			Intent intentXueshi = new Intent(activity, JIfenJiluActivity.class);
			intentXueshi.setAction("xueshi_action");
			startActivity(intentXueshi);
			break;
		// 我的消息
		case R.id.tongzhi_tv:
			startActivity(new Intent(activity, MessageActivity.class));
			break;
		// 推荐有礼
		case R.id.tuijianyouli_tv:
			startActivity(new Intent(activity, TuijianyouliActivity.class));
			break;
		// 我的账户
		case R.id.tv_my_zhanghu:
			startActivity(new Intent(activity, ZhanghuActivity.class));
			break;
		// 我收藏的课程
		case R.id.my_collect_rl:
			startActivity(new Intent(activity, MyCollectCourse.class));
			break;
		case R.id.my_dayi_rl:
			// 我的答疑
			startActivity(new Intent(activity, MyDayiActivity.class));
			break;
		case R.id.my_notes_rl:
			// 我的笔记
			startActivity(new Intent(activity, SettingListMyNotesActivity.class));
			break;
		// 点击我的考试
		case R.id.my_exam_rl:
			// The link is built when the tap happens, from the user object that the most recent
			// refreshUser left in the field.
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("url", "http://exam.course-site.example/WM/?acode="
					+ CommonUtil.getUserAcode(userBean) + "&uid="
					+ userBean.username);
			startActivity(intent);
			break;
		// 点击课程订阅
		case R.id.course_subscription_rl:
			startActivity(new Intent(activity, CourseSubscriptionActivity.class));
			break;
		// 点击帮助与反馈
		case R.id.help_feedback_rl:
			startActivity(new Intent(activity, HelpFeedBackActivity.class));
			break;
		// 点击设置
		case R.id.setting_back_rl:
			startActivity(new Intent(activity, SettingActivity.class));
			break;
		// 点击关于我们
		case R.id.about_us_rl:
			startActivity(new Intent(activity, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(Context context) {
		refreshUser(context);
	}

	@Override
	public void onResume() {
		// The user data is reloaded every time the page comes back into view, before the base
		// class resumes.
		refreshUser(activity);
		super.onResume();
	}

	/**
	 * Sends a login request with the cached username and the password string stored under "pass".
	 * When no user is cached it returns at once, and the views keep whatever they showed before.
	 */
	private void refreshUser(Context context) {
		userBean = UserInfoUtil.getUser();
		if (userBean == null) {
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		String pass = SharedPreferencesUtils.getString(
				MyApplication.getInstance(), "pass");
		String loginUrl = getLoginUrl(userBean.username, pass, context);
		httpUtils.sendGet(context, loginUrl, UserBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object obj) {
						// The reply replaces the field; the views and the stored copy are updated
						// only when the cast result is not null.
						userBean = (UserBean) obj;
						if (MyCenterFragment.this.userBean != null) {
							// 更新数据库的用户信息
							UserInfoUtil.saveUser(MyCenterFragment.this.userBean);
							nickName.setText(MyCenterFragment.this.userBean.Nickname);

							tv_my_jifen.setText(MyCenterFragment.this.userBean.Jifen);
							tv_my_xuebi.setText(MyCenterFragment.this.userBean.Money);
							tv_my_tuijian.setText(MyCenterFragment.this.userBean.xueshi);

							Debug.d(TAG,"用户的图片地址:" + MyCenterFragment.this.userBean.Pic);
							BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
							// All three caches are cleared before display, so the avatar is
							// fetched again instead of being served from a cached copy.
							bitmapUtils.clearCache();
							bitmapUtils.clearDiskCache();
							bitmapUtils.clearMemoryCache();
							bitmapUtils.display(iv_head_portrait, MyCenterFragment.this.userBean.Pic);
						}
					}
				});
	}

	/**
	 * Only changes the text shown; the stored user is not touched, so the next refreshUser
	 * overwrites it with the server's nickname.
	 */
	public void refreshNickName(String nickNameStr) {
		nickName.setText(nickNameStr);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.d(TAG, "requestCode:" + requestCode);
		Debug.d(TAG, "resultCode：" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with result code 5 is treated as an edited nickname, which is read from
		// the "nickName" extra.
		if (resultCode == 5) {
			String nickNameStr = data.getStringExtra("nickName");
			refreshNickName(nickNameStr);
		}
	}

	/**
	 * Recreates imageCache if it is null, then shows the bitmap for picUrl on the avatar once the
	 * cache's callback delivers it.
	 */
	public void setUploadIconListener(String picUrl) {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		imageCache.loadBitmap(picUrl, new ImageCache.ImageCallBack() {

			@Override
			public void getBitmap(Bitmap bitmap) {
				iv_head_portrait.setImageBitmap(bitmap);
			}
		});
	}

	@Override
	public void loadSuccess(String picUrl) {
		imageCache.loadBitmap(picUrl, new ImageCache.ImageCallBack() {

			@Override
			public void getBitmap(Bitmap bitmap) {
				iv_head_portrait.setImageBitmap(bitmap);
			}
		});
	}

	// 拼接登录请求地址，pass_str是保存的密码MD5
	private String getLoginUrl(String user_str, String pass_str, Context context) {
		// The IP is taken from the context given to refresh or onResume, and it is appended after
		// the user and password values.
		return "http://api.course-site.example/getval_utf8?Action=Login&user="
				+ user_str + "&pwd=" + pass_str
				+ "&ip=" + CommonUtil.getIp(context);
	}

}
