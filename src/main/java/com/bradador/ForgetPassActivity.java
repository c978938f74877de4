/*
 * Runs the first step of password recovery: it checks the phone number or email, requests a
 * verification code and compares the user's entry with the code returned by the server. The code
 * button starts a 60-second countdown driven by MyRunnable on a Handler, which keeps the button
 * disabled until the countdown ends or the request fails. A matching code opens
 * ForgetPassword2Activity with the code and the entered username.
 */
package com.bradador;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.SendSmsBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UiUtils;
import com.bradador.utils.Util;

import java.util.Random;

public class ForgetPassActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.ed_cellphone)
	private EditText ed_cellphone;
	@ViewInject(R.id.ed_yzm)
	private EditText ed_yzm;
	private MyRunnable myRunnable;
	/**
	 * Seconds left on the countdown; it is reset to 60 whenever the countdown ends or the request
	 * fails.
	 */
	private int seconds = 60;
	private Handler handler;
	/**
	 * True while a countdown tick is scheduled, so start and stop act only once each.
	 */
	boolean flag;
	private Button bt_yzm;
	HttpHandler<String> sendGet;
	private Random random;
	private int count = 0;
	private Button bt_yanzheng;
	private String codes;

	@Override
	public void initViews() {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_forget_pass);

		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		random = new Random();
		handler = new Handler();
		myRunnable = new MyRunnable();

		bt_yzm = (Button) findViewById(R.id.bt_yzm);
		bt_yzm.setOnClickListener(this);
		bt_yanzheng = (Button) findViewById(R.id.yanzheng_btn);
		bt_yanzheng.setOnClickListener(this);
		back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Returns the input when it passes either the email or the mobile check; otherwise it shows a
	 * toast and returns null.
	 */
	private String checkPhone() {
		String phone_str = UiUtils.getEdTv(ed_cellphone);
		if (UiUtils.isStrNull(phone_str)) {
			Toast.makeText(ForgetPassActivity.this, "请输入手机号或邮箱", 3000).show();
			return null;
		}
		if (!Util.checkMailFormat(phone_str) && !Util.isMobile(phone_str)) {
			Toast.makeText(ForgetPassActivity.this, "请输入合法的手机号码或邮箱", 3000)
					.show();
			return null;
		}
		return phone_str;
	}

	/**
	 * A success stores the server's codes for the later comparison. An error stops the countdown
	 * and re-enables the button at once.
	 */
	private void sendMessage(String phone_str) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ForgetPassActivity.this, getSendSmsUrl(phone_str),
				SendSmsBean.class, httpUtils.new HttpCallBack() {
					public void LoadSuccess(Object result) {
						SendSmsBean sendSmsBean = (SendSmsBean) result;
						codes = sendSmsBean.codes;
					};

					@Override
					public void LoadError() {
						super.LoadError();
						seconds = 60;
						myRunnable.stop();
						bt_yzm.setText("获取验证码");
						bt_yzm.setEnabled(true);
					}

				});

	}

	/**
	 * Sends a random six-character string as codes; the value compared later is the one in the
	 * reply.
	 */
	private String getSendSmsUrl(String phone_str) {
		return "http://api.bookplatform.example/getval_utf8?Action=SendSms&mobile="
				+ phone_str + "&codes=" + CommonUtil.getRandomString(6)
				+ "&dotype=getPwd";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yzm:
			if (checkPhone() == null) {
				return;
			}
			// The button is disabled before the request is sent, so repeated taps cannot start a
			// second countdown.
			bt_yzm.setEnabled(false);
			bt_yzm.setText("60秒可重新发送");
			myRunnable.start();
			sendMessage(checkPhone());
			break;
		case R.id.yanzheng_btn:
			if (checkPhone() == null) {
				return;
			}
			String yzmStr = UiUtils.getEdTv(ed_yzm);
			if (UiUtils.isStrNull(yzmStr)) {
				Toast.makeText(ForgetPassActivity.this, "请输入手机验证码", 3000)
						.show();
				return;
			}
			// While codes is still null because no reply has arrived, equalsIgnoreCase returns
			// false and the mismatch toast is shown.
			if (ed_yzm.getText().toString()
					.equalsIgnoreCase(codes)) {

				Intent intent = new Intent(this, ForgetPassword2Activity.class);
				intent.putExtra("codes", codes);
				intent.putExtra("username", ed_cellphone.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(ForgetPassActivity.this, "验证码输入不正确", Toast.LENGTH_LONG).show();
			}
		default:
			break;
		}
	}

	/**
	 * Each tick removes any pending copy of itself, lowers seconds and reposts after one second.
	 * Starting from 60, the label reads 59 after the first second, and on the 60th tick seconds
	 * reaches 0, is reset to 60, and the button is enabled again.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			handler.removeCallbacks(this);
			seconds--;
			if (seconds != 0) {
				bt_yzm.setText(seconds + "秒可重新发送");
				handler.postDelayed(this, 1000);
			} else {
				seconds = 60;
				myRunnable.stop();
				bt_yzm.setText("获取验证码");
				bt_yzm.setEnabled(true);
			}
		}

		/**
		 * Does nothing while a countdown is already running; the first tick comes one second after
		 * start.
		 */
		public void start() {
			if (!flag) {
				handler.removeCallbacks(this);
				flag = true;
				handler.postDelayed(this, 1000);
			}
		}

		public void stop() {
			if (flag) {
				flag = false;
				handler.removeCallbacks(this);
			}
		}

	}
}
