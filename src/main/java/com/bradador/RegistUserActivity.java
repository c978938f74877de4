/*
 * Registers a new user by phone number. The user requests an SMS code, which starts a 60-second
 * countdown on the code button, then submits nickname, phone, code, password and an optional
 * referral code. The code returned by the SMS request and the phone it went to are kept in codes
 * and hasCheckedPhone, and registration goes ahead only when the typed code and current phone
 * match both. MyRunnable drives the countdown through the handler and the flag field, which
 * initData must set up before any click. On a non-null registration response the referral code is
 * saved to shared preferences and the activity finishes with RESULT_CODE.
 */
package com.bradador;

import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.RegistBean;
import com.bradador.bean.SendSmsBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.net.HttpAPI;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UiUtils;

import java.util.Random;

/**
 * 注册页面
 * */
public class RegistUserActivity extends BaseActivity {

	/**
	 * Result code the caller receives after a successful registration.
	 */
	public static final int RESULT_CODE=3;
	private static final String TAG = "RegistUserActivity";
	// 是否校验过 此手机号
	private boolean hasChecked = false;
	/**
	 * Set only when an SMS request succeeds; registration compares it with the phone field, so a
	 * code sent to one number cannot register another.
	 */
	private String hasCheckedPhone;
	// 发送给此手机号的验证码
	private String codes;
	@ViewInject(R.id.ed_cellphone)
	private EditText ed_cellphone;
	@ViewInject(R.id.ed_yzm)
	private EditText ed_yzm;
	@ViewInject(R.id.ed_pass1)
	private EditText ed_pass1;
	@ViewInject(R.id.ed_tuijianma)
	private EditText ed_tuijianma;
	@ViewInject(R.id.bt_yzm)
	private Button bt_yzm;
	@ViewInject(R.id.ed_nicheng)
	private EditText ed_nicheng;
	
	/**
	 * 发送短信倒计时
	 */
	private int seconds = 60;
	/**
	 * Runs the countdown on handler; flag is true while a tick is pending.
	 */
	private MyRunnable myRunnable;
	private Handler handler;
	// 倒计时是否在运行
	boolean flag;
	private Random random;
	@ViewInject(R.id.mima_is_kejian)
	private ImageView mima_is_kejian;
	/**
	 * 0 while the password is masked and 1 while it is shown; the eye icon toggles it.
	 */
	private int count = 0;
	/**
	 * Handle of the running registration request; the dialog's cancel listener cancels it, and
	 * both callbacks clear it.
	 */
	HttpHandler<String> sendGet;

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Removing any pending copy first keeps at most one tick queued. Example: after start,
			// the first tick comes one second later and moves 60 to 59. Fifty-nine more ticks
			// bring it to 0, which resets to 60 and re-enables the button.
			handler.removeCallbacks(this);
			seconds--;
			if (seconds == 0) {
				seconds = 60;
				myRunnable.stop();
				bt_yzm.setText("获取验证码");
				bt_yzm.setEnabled(true);
			} else {
				bt_yzm.setText(seconds + "秒可重新发送");
				handler.postDelayed(this, 1000);
			}
		}

		public void start() {
			// Checking flag makes a second start while running do nothing, so ticks are not
			// doubled.
			if (flag == false) {
				handler.removeCallbacks(this);
				flag = true;
				handler.postDelayed(this, 1000);
			}
		}

		public void stop() {
			if (flag == true) {
				flag = false;
				handler.removeCallbacks(this);
			}
		}
	}
	
	@Override
	public void initViews() {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_regist_user);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {		
		// The click handler uses handler and myRunnable, so they must exist before the first
		// click.
		random = new Random();
		handler = new Handler();
		myRunnable = new MyRunnable();
	}
	
	/**
	 * 控件的点击事件
	 * */
	@OnClick({ R.id.bt_yzm, R.id.regist_btn, R.id.back_ll,R.id.mima_is_kejian })
	public void allClickLintener(View view) {
		switch (view.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.bt_yzm:
				// checkPhone shows its own toast when it fails. The label is set to 60 at once
				// because the first tick comes only after a second.
				if (checkPhone() != null) {//手机号合法 即是12345 这种也不属于合法手机号
					bt_yzm.setEnabled(false);
					bt_yzm.setText("60秒可重新发送");
					myRunnable.start();
					sendMessage(checkPhone());
				}
				break;
		case R.id.mima_is_kejian:
				// Showing the password switches the input type and removes masking. Hiding only
				// puts back the masking transformation and leaves the input type unchanged.
				if (count==0) {//密码可见图标
					mima_is_kejian.setImageResource(R.drawable.zhuce_mima_bukejian);
					ed_pass1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					ed_pass1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					count++;
				}else{//密码不可见
					mima_is_kejian.setImageResource(R.drawable.zhuce_mima_kejian);
					ed_pass1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					count = 0;
				}
			break;
		case R.id.regist_btn:
				String nicheng = ed_nicheng.getText().toString().trim();
				if (UiUtils.isStrNull(nicheng)) {
					Toast.makeText(this, "请输入昵称", 3000).show();
				}else if (checkPhone() != null) {
					String yzmStr = UiUtils.getEdTv(ed_yzm);
					if (UiUtils.isStrNull(yzmStr)) {
						Toast.makeText(this, "请输入手机验证码", 3000).show();
					}else if (!yzmStr.equalsIgnoreCase(codes) || !UiUtils.getEdTv(ed_cellphone).equals(hasCheckedPhone)) {
						Toast.makeText(this, "验证码输入不正确", 3000).show();
					}else{
						final String pass1 = ed_pass1.getText().toString();
						if (pass1.contains(" ")) {
							Toast.makeText(this, "您输入的密码不符合要求", 3000).show();
						}else if (pass1.length()<6||pass1.length()>14) {
							Toast.makeText(this, "您输入的密码不符合要求", 3000).show();
						}else{
							final String tuijianma = ed_tuijianma.getText().toString().trim();
							//手机号合法  验证码正确 密码符合要求 即可进行注册操作
							if (DialogManager.isNull()) {
								MyOnCancelListener cancelListener = new MyOnCancelListener() {
									@Override
									public void cancel() {
										DialogManager.dismiss();
										if (sendGet != null) {
											sendGet.cancel();
											sendGet = null;
										}
									}
								};
								LoadingViewDialog loadingViewDialog = new LoadingViewDialog(this,"注册中...", cancelListener);
								DialogManager.show(loadingViewDialog);
							}
							HttpUtils httpUtils = new HttpUtils();
							sendGet = httpUtils.sendGet(this,getRegistUrl(pass1,tuijianma,nicheng),
									RegistBean.class, httpUtils.new HttpCallBack() {
										@Override
										public void LoadSuccess(Object result) {
											sendGet = null;
											DialogManager.dismiss();
											RegistBean registBean = (RegistBean) result;
											// Any non-null RegistBean counts as success. A null
											// result only dismisses the dialog, with no toast.
											if (registBean != null) {// 成功了
												// 保存推荐码到sharedPreferences中
												SharedPreferencesUtils.saveString(
																MyApplication.getInstance(),
																"tuijianma",
																tuijianma);
												Toast.makeText(RegistUserActivity.this, "注册成功", 3000).show();
												setResult(RESULT_CODE);
												finish();
											}
										}
										@Override
										public void LoadError() {
											super.LoadError();
											sendGet = null;
											DialogManager.dismiss();
										}
									});
						}
					}
				}
			break;
		}
	}
	
	/**
	 * 检测手机号的合法性
	 * @return 合法时返回 手机号码
	 * */
	private String checkPhone() {
		// A number counts as valid only if it is non-empty and exactly 11 characters long.
		// Otherwise a toast is shown and null is returned.
		String phone_str = UiUtils.getEdTv(ed_cellphone); 
		if (UiUtils.isStrNull(phone_str)) {
			Toast.makeText(this, "请输入手机号码",3000).show();
			phone_str = null;
		}else if (phone_str.length()!=11) {
			Toast.makeText(this, "您输入的号码无效",3000).show();
			phone_str = null;
		}
		return phone_str;
	}
	
	/**
	 * 发送验证码
	 * */
	private void sendMessage(final String phone_str) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this,getSendSmsUrl(phone_str), SendSmsBean.class,
				httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object result) {
						// The expected code is taken from the SMS response, and the phone it was
						// sent for is recorded.
						Debug.d(TAG, result.toString());
						codes = ((SendSmsBean) result).codes;
						hasCheckedPhone = phone_str;
					}
					
					@Override
					public void LoadError() {
						super.LoadError();
						// A failed request stops the countdown and re-enables the button so the
						// user can ask again right away.
						seconds = 60;
						myRunnable.stop();
						bt_yzm.setText("获取验证码");
						bt_yzm.setEnabled(true);
					}
				});
	}
	
	/**
	 * 短信验证码接口 
	 */
	private String getSendSmsUrl(String param) {
		// Each call appends a new CommonUtil.getRandomString(6) value. The code checked at
		// registration is the one from the response.
		return "http://api.learning.example/getval_utf8?Action=SendSms&mobile="
				+ param + "&codes=" + CommonUtil.getRandomString(6)
				+ "&dotype=reg";
	}

	private String getRegistUrl(String pass, String tuijianma, String nicheng) {
		// Logs only the length of the upper-cased MD5, not the password itself.
		Log.d(TAG, CommonUtil.md5(pass).toUpperCase().length()+"");
		// The password is sent as an upper-cased MD5 and the nickname through HttpAPI.encodeParam.
		// The phone and referral code are appended as typed.
		return "http://api.learning.example/getval_utf8?Action=SaveReg&uid="
				+ UiUtils.getEdTv(ed_cellphone) + "&pwd="
				+ CommonUtil.md5(pass).toUpperCase()
				+ "&nickname="+HttpAPI.encodeParam(nicheng)+"&TJcode="+tuijianma;
	}
}
