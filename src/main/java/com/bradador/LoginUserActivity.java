/*
 * Signs a user in with a name and password and reports the outcome to the calling screen through
 * result codes. initJizhu fills the fields from the remembered account when one was saved. The
 * remember toggle only flips a flag, and the stored account is rewritten only after a successful
 * login. A login click checks both fields, shows a cancelable loading dialog and sends a GET built
 * by getLoginUrl; sendGet holds the running request so the cancel and the callbacks can clear it.
 * The back view and the back key report RESULT_CODE_LOGOUT instead of RESULT_CODE when the screen
 * was started with the "logout" action.
 */
package com.bradador;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UiUtils;
import com.bradador.utils.UserInfoUtil;

/**
 * <Pre>
 * 登录界面
 * </Pre>
 */
public class LoginUserActivity extends BaseActivity {
	private static final String TAG = "LoginUserActivity";
	@ViewInject(R.id.back_ll)
	private LinearLayout close;
	@ViewInject(R.id.sub_tv)
	private TextView registTv;// 注册
	@ViewInject(R.id.username)
	private EditText username;
	@ViewInject(R.id.password)
	private EditText password;
	@ViewInject(R.id.jizhu_iv)
	private ImageView jizhu_iv;
	@ViewInject(R.id.jizhu_ll)
	private LinearLayout jizhu_ll; // 记住密码
	@ViewInject(R.id.forget_pass_tv)
	private TextView forget_pass_tv; // 找回密码

	HttpHandler<String> sendGet;// 登录请求，取消加载框时需要结束

	public static final int RESULT_CODE = 2; // 返回给调用页面的resultCode
	public static final int LOGIN_SUCCESS = 3;// 登录成功回调
	public static final int RESULT_CODE_LOGOUT = 4; // 退出回调
	/**
	 * Set from the intent in initData; decides which result code back navigation reports.
	 */
	private boolean isLogout = false;
	/**
	 * Always 0 or 1 and kept in step with isJizhu; the toggle branch reads it to choose the next
	 * state.
	 */
	private int jizhu_count = 0;
	private boolean isJizhu = false; // 是否记住密码

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login_user);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		Intent intent = this.getIntent();
		String action = intent.getAction();
		// Any action other than "logout", or none, leaves isLogout false.
		if (action != null) {
			if ("logout".equals(action)) {
				isLogout = true;
			}
		}
	}

	@Override
	public void initViews() {
		initJizhu();
	}

	/**
	 * 初始化记住密码的值
	 */
	private void initJizhu() {
		String jizhu_zhanghao = SharedPreferencesUtils.getString(
				MyApplication.getInstance(), "jizhu_zhanghao");
		String jizhu_mima = SharedPreferencesUtils.getString(
				MyApplication.getInstance(), "jizhu_mima");
		// A saved account name alone decides the remembered state; the password field is filled
		// from jizhu_mima whatever that value holds.
		if (!TextUtils.isEmpty(jizhu_zhanghao)) {
			isJizhu = true;
			jizhu_count = 1;
			jizhu_iv.setImageResource(R.drawable.jizhu_mima_icon);
			username.setText(jizhu_zhanghao);
			password.setText(jizhu_mima);
		} else {
			isJizhu = false;
			jizhu_count = 0;
			jizhu_iv.setImageResource(R.drawable.no_jizhu_mima_icon);
		}
	}

	@OnClick({ R.id.back_ll, R.id.sub_tv, R.id.jizhu_ll, R.id.login_btn,
			R.id.forget_pass_tv })
	public void allClickLintener(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			Debug.d(TAG, "isLogout:" + isLogout);
			if (!isLogout) {
				resultActivity(RESULT_CODE);
			} else {
				resultActivity(RESULT_CODE_LOGOUT);
			}
			break;
		case R.id.sub_tv:// 去注册
			startActivityForResult(RegistUserActivity.class, null);
			break;
		case R.id.jizhu_ll: // 记住密码
			// Flips 0→1 (remember on) or 1→0 (off); nothing is written to preferences here, so
			// leaving without logging in keeps the previously saved account.
			if (jizhu_count == 0) {
				jizhu_count++;
				jizhu_iv.setImageResource(R.drawable.jizhu_mima_icon);
				isJizhu = true;
			} else {
				jizhu_count = 0;
				jizhu_iv.setImageResource(R.drawable.no_jizhu_mima_icon);
				isJizhu = false;
			}
			break;
		case R.id.login_btn: // 登录
			final String user_name = UiUtils.getEdTv(username);

			if (UiUtils.isStrNull(user_name)) {
				Toast.makeText(this, "用户名不能为空", 3000).show();
				return;
			}

			final String pass_word = UiUtils.getEdTv(password);

			if (UiUtils.isStrNull(pass_word)) {
				Toast.makeText(this, "密码不能为空", 3000).show();
				return;
			}

			// A loading dialog is created only when DialogManager holds none, so repeated clicks
			// do not stack dialogs; the new request still replaces sendGet.
			if (DialogManager.isNull()) {
				// Cancelling the dialog also aborts the in-flight login and drops the handle, so a
				// later cancel does nothing.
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
				LoadingViewDialog loadingViewDialog = new LoadingViewDialog(
						LoginUserActivity.this, "登录中...", cancelListener);
				DialogManager.show(loadingViewDialog);
			}

			HttpUtils httpUtils = new HttpUtils();
			String loginUrl = getLoginUrl(user_name, pass_word);

			sendGet = httpUtils.sendGet(this, loginUrl, UserBean.class,
					httpUtils.new HttpCallBack() {
						@Override
						public void LoadSuccess(Object result) {
							// Clearing the handle first keeps a later dialog cancel from touching
							// a finished request.
							LoginUserActivity.this.sendGet = null;
							DialogManager.dismiss();

							UserBean user = (UserBean) result;
							// A null result only dismisses the dialog; the screen stays open with
							// no message and no result code.
							if (user != null) {
								// Saving null for both keys when the toggle is off makes initJizhu
								// treat the account as not remembered next time.
								if (isJizhu) {
									SharedPreferencesUtils.saveString(
											MyApplication.getInstance(),
											"jizhu_zhanghao", user_name);
									SharedPreferencesUtils.saveString(
											MyApplication.getInstance(),
											"jizhu_mima", pass_word);
								} else {
									SharedPreferencesUtils.saveString(
											MyApplication.getInstance(),
											"jizhu_zhanghao", null);
									SharedPreferencesUtils.saveString(
											MyApplication.getInstance(),
											"jizhu_mima", null);
								}

								Toast.makeText(LoginUserActivity.this, "登录成功",
										3000).show();
								UserInfoUtil.saveUser(user);
								// 只保存密码的MD5(与登录请求相同)，供"我的"页面重新登录
								SharedPreferencesUtils.saveString(
										MyApplication.getInstance(), "pass",
										CommonUtil.md5(pass_word).toLowerCase());
								// MainActivity reacts to LOGIN_SUCCESS by re-checking the tab it
								// was showing.
								LoginUserActivity.this.resultActivity(LOGIN_SUCCESS);
							}
						}

						@Override
						public void LoadError() {
							super.LoadError();
							// Only the handle is cleared here; the rest of the error handling
							// comes from the base callback.
							LoginUserActivity.this.sendGet = null;
						}

					});
			break;
		case R.id.forget_pass_tv: // 找回密码
			Intent it = new Intent(this, ForgetPassActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 登录url
	 * 
	 * @param user_str
	 *            用户名
	 * @param pass_str
	 *            密码
	 * @return
	 */
	private String getLoginUrl(String user_str, String pass_str) {
		StringBuilder builder = new StringBuilder();

		// Produces Action=Login&user=<name>&pwd=<lowercase MD5 of the password>&ip=<device ip>;
		// the name is appended as typed and the plain password never appears in the query.
		builder.append("http://api.courses.example/getval_utf8?");
		builder.append("Action=Login&");
		builder.append("user=");
		builder.append(user_str + "&");
		builder.append("pwd=");
		builder.append(CommonUtil.md5(pass_str).toLowerCase() + "&");
		builder.append("ip=");
		builder.append(CommonUtil.getIp(this));

		return builder.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Returning true consumes the back key, so leaving always goes through resultActivity with
		// the same code choice as back_ll; other keys return false without reaching super.
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			Debug.d(TAG, "isLogout:" + isLogout);
			if (!isLogout) {
				resultActivity(RESULT_CODE);
			} else {
				resultActivity(RESULT_CODE_LOGOUT);
			}
			break;

		default:
			break;
		}

		return flag;
	}

}
