/*
 * Drives a daily sign-in screen: on start it fetches the user's current sign-in record, and the
 * sign button posts a new sign-in. Both requests go through HttpUtils with callbacks that hand the
 * returned ToSignBean to parseView. parseView redraws the streak text, the progress strip
 * (parseJindu) and the seven-slot week row (parseJinduImage), then sets hasTosign by comparing the
 * server's last sign date with today. setContentView must run before initViews and initData,
 * because the injected view fields stay null until ViewUtils.inject fills them. initData must load
 * userBean before any URL is built.
 */
package com.bradador;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ToSignBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class ToSignActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;

	@ViewInject(R.id.jifen_shangcheng_iv)
	private ImageView jifen_shangcheng_iv;

	@ViewInject(R.id.jifen_choujiang_iv)
	private ImageView jifen_choujiang_iv;

	private UserBean userBean;

	@ViewInject(R.id.to_sign_btn)
	private Button to_sign_btn;
	/**
	 * Holds the in-flight sign request so the loading dialog's cancel can abort it. Both toSign
	 * callbacks reset it to null; initCurrentSign never stores its handler here.
	 */
	HttpHandler<String> sendGet;
	@ViewInject(R.id.qiandao_zong)
	private ImageView qiandaozong;

	@ViewInject(R.id.qiandao_one_iv)
	private ImageView qiandao_one_iv;
	@ViewInject(R.id.qiandao_two_iv)
	private ImageView qiandao_two_iv;
	@ViewInject(R.id.qiandao_three_iv)
	private ImageView qiandao_three_iv;
	@ViewInject(R.id.qiandao_four_iv)
	private ImageView qiandao_four_iv;
	@ViewInject(R.id.qiandao_five_iv)
	private ImageView qiandao_five_iv;
	@ViewInject(R.id.qiandao_six_iv)
	private ImageView qiandao_six_iv;
	@ViewInject(R.id.qiandao_seven_iv)
	private ImageView qiandao_seven_iv;

	@ViewInject(R.id.qiandao_one_rl)
	private RelativeLayout qiandao_one_rl;
	@ViewInject(R.id.qiandao_two_rl)
	private RelativeLayout qiandao_two_rl;
	@ViewInject(R.id.qiandao_three_rl)
	private RelativeLayout qiandao_three_rl;
	@ViewInject(R.id.qiandao_four_rl)
	private RelativeLayout qiandao_four_rl;
	@ViewInject(R.id.qiandao_five_rl)
	private RelativeLayout qiandao_five_rl;
	@ViewInject(R.id.qiandao_six_rl)
	private RelativeLayout qiandao_six_rl;
	@ViewInject(R.id.qiandao_seven_rl)
	private RelativeLayout qiandao_seven_rl;

	@ViewInject(R.id.qiandao_tianshu1)
	private TextView qiandao_tianshu1;
	@ViewInject(R.id.qiandao_tianshu2)
	private TextView qiandao_tianshu2;
	@ViewInject(R.id.qiandao_tianshu3)
	private TextView qiandao_tianshu3;
	@ViewInject(R.id.qiandao_tianshu4)
	private TextView qiandao_tianshu4;
	@ViewInject(R.id.qiandao_tianshu5)
	private TextView qiandao_tianshu5;
	@ViewInject(R.id.qiandao_tianshu6)
	private TextView qiandao_tianshu6;
	@ViewInject(R.id.qiandao_tianshu7)
	private TextView qiandao_tianshu7;

	@ViewInject(R.id.lianxu_tv)
	private TextView lianxu_tv;

	@ViewInject(R.id.my_jifen)
	private TextView my_jifen;

	@ViewInject(R.id.qiandaojindu_rl)
	private RelativeLayout qiandaojindu_rl;

	/**
	 * Guards the sign button against a second request today. It is set true after a successful
	 * sign and recomputed by checkHasTosign on every parseView.
	 */
	private boolean hasTosign = false;

	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;

	@ViewInject(R.id.main_scoll)
	private ScrollView main_scoll;

	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;

	@Override
	public void initViews() {
		back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToSignActivity.this.finish();
			}
		});

		jifen_shangcheng_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ToSignActivity.this,
						WebActivity.class);
				intent.putExtra("url", getJfShangchengUrl());
				startActivity(intent);

			}
		});

		jifen_choujiang_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ToSignActivity.this,
						WebActivity.class);
				intent.putExtra("url", getJfChoujiangUrl());
				startActivity(intent);
			}
		});

		to_sign_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Blocks the request locally from hasTosign alone; no server call is made in this
				// branch.
				if (hasTosign) {
					Toast.makeText(ToSignActivity.this, "您今天已经签到过了", 3000)
							.show();
					return;
				}

				signTo();
			}
		});

	}

	/**
	 * Shows a loading dialog only when DialogManager reports none is showing, so repeated taps
	 * don't stack dialogs. The request is sent either way.
	 */
	protected void signTo() {
		if (DialogManager.isNull()) {
			LoadingViewDialog loadingViewDialog = new LoadingViewDialog(this,
					"签到中...", new MyOnCancelListener() {

						@Override
						public void cancel() {
							// The null check covers a cancel that arrives after a callback has
							// already cleared the handler.
							if (sendGet != null) {
								sendGet.cancel();
								sendGet = null;
							}
						}
					});
			DialogManager.show(loadingViewDialog);
		}
		toSign();
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_to_sign);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {

		// Draws a one-day-wide progress strip as a placeholder before the real day count arrives.
		parseJindu("1");

		progressBar1.setVisibility(View.VISIBLE);
		main_scoll.setVisibility(View.INVISIBLE);

		// Must come before initCurrentSign, since getCurSignUrl dereferences userBean.username.
		userBean = UserInfoUtil.getUser();

		// Keeps the button hidden until initCurrentSign succeeds, so no sign can be sent before
		// hasTosign reflects the server state.
		to_sign_btn.setVisibility(View.GONE);
		
		initCurrentSign();
	}

	private void toSign() {
		HttpUtils httpUtils = new HttpUtils();
		sendGet = httpUtils.sendGet(ToSignActivity.this, getUrl(),
				ToSignBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object result) {
						// Set before parseView runs. parseView then overwrites it through
						// checkHasTosign, using the qd_date the server returned.
						hasTosign = true;
						to_sign_btn.setBackgroundResource(R.drawable.has_sign_back);

						Date date = new Date();
						sendGet = null;
						DialogManager.dismiss();
						Toast.makeText(ToSignActivity.this, "签到成功", 3000)
								.show();

						SimpleDateFormat time = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Stores today's date under "has_tosign" in yyyy-MM-dd form (zero-padded),
						// unlike the unpadded form checkHasTosign compares against.
						SharedPreferencesUtils.saveString(
								MyApplication.getInstance(), "has_tosign",
								time.format(date));
						parseView((ToSignBean) result);
					}

					@Override
					public void LoadError() {
						// super.LoadError performs the base callback's own error handling before
						// the dialog is dismissed here.
						super.LoadError();
						sendGet = null;
						DialogManager.dismiss();
					}

				});
	}

	private void initCurrentSign() {

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ToSignActivity.this, getCurSignUrl(),
				ToSignBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object result) {
						Date date = new Date();
						SimpleDateFormat time = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Writes today's date under "has_tosign" on any successful fetch, whether
						// or not the returned record shows a sign today.
						SharedPreferencesUtils.saveString(
								MyApplication.getInstance(), "has_tosign",
								time.format(date));

						progressBar1.setVisibility(View.INVISIBLE);
						main_scoll.setVisibility(View.VISIBLE);
						to_sign_btn.setVisibility(View.VISIBLE);
						parseView((ToSignBean) result);
					}

					@Override
					public void LoadError() {
						super.LoadError();

						progressBar1.setVisibility(View.INVISIBLE);
						main_scoll.setVisibility(View.INVISIBLE);
						error_data_ll.setVisibility(View.VISIBLE);

						// The listener is reattached on every failure. Each retry hides the error
						// panel, shows the spinner and re-runs the same fetch, so failures can
						// repeat without limit.
						error_data_ll.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								error_data_ll.setVisibility(View.INVISIBLE);
								progressBar1.setVisibility(View.VISIBLE);
								initCurrentSign();

							}
						});
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

				});
	}

	protected void parseView(ToSignBean toSignBean) {
		// Treats a record with all five fields empty as "never signed". In that case only the
		// prompt text changes, and the progress strip, week row and hasTosign are left untouched.
		if (TextUtils.isEmpty(toSignBean.days)
				&& TextUtils.isEmpty(toSignBean.ewai_jifen)
				&& TextUtils.isEmpty(toSignBean.jifen)
				&& TextUtils.isEmpty(toSignBean.jifen_all)
				&& TextUtils.isEmpty(toSignBean.qd_date)) {
			lianxu_tv.setText("请点击右上角签到");
			my_jifen.setVisibility(View.INVISIBLE);
		} else {
			my_jifen.setVisibility(View.VISIBLE);
			// CommonUtil.highlight receives the day count both inside the sentence and as the
			// substring to colour.
			lianxu_tv.setText(CommonUtil.highlight("您已经连续签到"
					+ toSignBean.days + "天", toSignBean.days, "#FF2B4B"));
			my_jifen.setText("积分+" + toSignBean.jifen + ",额外奖励"
					+ toSignBean.ewai_jifen + "积分");

			// Both progress helpers call Integer.parseInt on days, so from here on days must be a
			// plain integer string. qd_date must also be non-null, or the split below fails.
			parseJindu(toSignBean.days);
			parseJinduImage(toSignBean.days);

			// qd_date is expected to be "date time"; only the part before the first space is
			// compared.
			String[] split = toSignBean.qd_date.split(" ");

			checkHasTosign(split[0]);

		}
	}

	// Compares today's date (without leading zeros) against the server's last sign date
	private void checkHasTosign(String time) {
		// Builds today's date without leading zeros so that it matches the server format. For
		// example, a month of "03" becomes "3" and a day of "05" becomes "5" before the equality
		// test. Only one leading zero is stripped, which is enough for two-digit fields.
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormat.format(date);
		String[] split = today.split("-");
		String month = split[1];
		if (month.startsWith("0")) {
			month = month.substring(1);
		}
		String day = split[2];
		if (day.startsWith("0")) {
			day = day.substring(1);
		}
		String todayNoZeros = split[0] + "-" + month + "-" + day;
		if (!todayNoZeros.equals(time)) {
			hasTosign = false;
			to_sign_btn.setBackgroundResource(R.drawable.no_sign_back);
		} else {
			hasTosign = true;
			to_sign_btn.setBackgroundResource(R.drawable.has_sign_back);
		}
	}

	private void parseJinduImage(String day) {
		int days = Integer.parseInt(day);
		// yushu is the number of days already signed in the current seven-day block. Slot k (1 to
		// 7) is labelled day days - yushu + k. For example, days = 9 gives yushu = 2, so slots one
		// and two are marked and the labels run from day 8 to day 14.
		int yushu = days % 7;
		switch (yushu) {
		case 0:
			// A remainder of 0 means either a completed block (days = 7, 14, …) or no sign-ins at
			// all. A completed block marks every slot and labels days-6 through days. days = 0
			// marks nothing and labels days 0 to 6.
			if (days >= 7) {
				qiandao_five_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_four_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_three_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_six_iv.setBackgroundResource(R.drawable.has_qiandao);
				qiandao_seven_iv.setBackgroundResource(R.drawable.has_qiandao);

				qiandao_tianshu7.setText("第" + days + "天");
				qiandao_tianshu1.setText("第" + (days - 6) + "天");
				qiandao_tianshu2.setText("第" + (days - 5) + "天");
				qiandao_tianshu3.setText("第" + (days - 4) + "天");
				qiandao_tianshu4.setText("第" + (days - 3) + "天");
				qiandao_tianshu5.setText("第" + (days - 2) + "天");
				qiandao_tianshu6.setText("第" + (days - 1) + "天");
			} else {
				qiandao_tianshu1.setText("第" + days + "天");
				qiandao_tianshu2.setText("第" + (days + 1) + "天");
				qiandao_tianshu3.setText("第" + (days + 2) + "天");
				qiandao_tianshu4.setText("第" + (days + 3) + "天");
				qiandao_tianshu5.setText("第" + (days + 4) + "天");
				qiandao_tianshu6.setText("第" + (days + 5) + "天");
				qiandao_tianshu7.setText("第" + (days + 6) + "天");
			}
			break;
		case 1:
			// Icons are only ever set to has_qiandao here and are never reset. A later call with a
			// smaller remainder leaves earlier marks in place; only the labels are rewritten.
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_tianshu1.setText("第" + days + "天");
			qiandao_tianshu2.setText("第" + (days + 1) + "天");
			qiandao_tianshu3.setText("第" + (days + 2) + "天");
			qiandao_tianshu4.setText("第" + (days + 3) + "天");
			qiandao_tianshu5.setText("第" + (days + 4) + "天");
			qiandao_tianshu6.setText("第" + (days + 5) + "天");
			qiandao_tianshu7.setText("第" + (days + 6) + "天");

			break;

		case 2:
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_tianshu1.setText("第" + (days - 1) + "天");
			qiandao_tianshu2.setText("第" + days + "天");
			qiandao_tianshu3.setText("第" + (days + 1) + "天");
			qiandao_tianshu4.setText("第" + (days + 2) + "天");
			qiandao_tianshu5.setText("第" + (days + 3) + "天");
			qiandao_tianshu6.setText("第" + (days + 4) + "天");
			qiandao_tianshu7.setText("第" + (days + 5) + "天");
			break;

		case 3:
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_three_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_tianshu1.setText("第" + (days - 2) + "天");
			qiandao_tianshu2.setText("第" + (days - 1) + "天");
			qiandao_tianshu3.setText("第" + days + "天");
			qiandao_tianshu4.setText("第" + (days + 1) + "天");
			qiandao_tianshu5.setText("第" + (days + 2) + "天");
			qiandao_tianshu6.setText("第" + (days + 3) + "天");
			qiandao_tianshu7.setText("第" + (days + 4) + "天");

			break;

		case 4:
			qiandao_four_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_three_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_tianshu1.setText("第" + (days - 3) + "天");
			qiandao_tianshu2.setText("第" + (days - 2) + "天");
			qiandao_tianshu3.setText("第" + (days - 1) + "天");
			qiandao_tianshu4.setText("第" + days + "天");
			qiandao_tianshu5.setText("第" + (days + 1) + "天");
			qiandao_tianshu6.setText("第" + (days + 2) + "天");
			qiandao_tianshu7.setText("第" + (days + 3) + "天");

			break;

		case 5:
			qiandao_five_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_four_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_three_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_tianshu1.setText("第" + (days - 4) + "天");
			qiandao_tianshu2.setText("第" + (days - 3) + "天");
			qiandao_tianshu3.setText("第" + (days - 2) + "天");
			qiandao_tianshu4.setText("第" + (days - 1) + "天");
			qiandao_tianshu5.setText("第" + days + "天");
			qiandao_tianshu6.setText("第" + (days + 1) + "天");
			qiandao_tianshu7.setText("第" + (days + 2) + "天");

			break;

		case 6:
			qiandao_five_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_four_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_one_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_two_iv.setBackgroundResource(R.drawable.has_qiandao);
			qiandao_three_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_six_iv.setBackgroundResource(R.drawable.has_qiandao);

			qiandao_tianshu1.setText("第" + (days - 5) + "天");
			qiandao_tianshu2.setText("第" + (days - 4) + "天");
			qiandao_tianshu3.setText("第" + (days - 3) + "天");
			qiandao_tianshu4.setText("第" + (days - 2) + "天");
			qiandao_tianshu5.setText("第" + (days - 1) + "天");
			qiandao_tianshu6.setText("第" + days + "天");
			qiandao_tianshu7.setText("第" + (days + 1) + "天");

			break;

		// Reached only for a negative day count, because Java's % keeps the sign of the dividend;
		// no view is changed in that case.
		default:
			break;
		}
	}

	private void parseJindu(String day) {
		// Any non-numeric string throws NumberFormatException here, including the initial "1"
		// passed from initData if it were changed.
		int bili = Integer.parseInt(day);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView image = new ImageView(this);
		// The bar width is 350dp scaled by bili/7, with the multiplication done before the integer
		// division to keep precision. For example, at density 2, 700 px * 3 / 7 gives 300 px.
		// There is no clamp, so a streak longer than 7 days draws wider than 350dp.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				CommonUtil.dip2px(this, 350.0F) * bili / 7,
				ViewGroup.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setBackgroundResource(R.drawable.to_sign_progress_quan);
		linearLayout.addView(image);

		TextView dayView = new TextView(this);
		LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10dp left margin separates the day label from the end of the bar.
		dayParams.setMargins(CommonUtil.dip2px(this, 10.0F), 0, 0, 0);
		dayParams.gravity = Gravity.CENTER_VERTICAL;
		dayView.setLayoutParams(dayParams);
		dayView.setTextColor(Color.parseColor("#ffffff"));
		dayView.setText(day + "天");
		linearLayout.addView(dayView);

		qiandaojindu_rl.removeAllViews();// 去掉上次的进度
		qiandaojindu_rl.addView(linearLayout);
	}

	/**
	 * Both API URLs end with a bare random token from 0 to 999, so consecutive calls usually
	 * produce different URLs. The token carries no key name and is not read by anything shown
	 * here.
	 */
	private String getUrl() {

		return "http://api.signin-service.example/getval_utf8?Action=toSign&Acode="
				+ CommonUtil.getUserAcode(userBean) + "&uid="
				+ userBean.username + "&" + new Random().nextInt(1000);
	}

	private String getCurSignUrl() {

		return "http://api.signin-service.example/getval_utf8?Action=getSign&Acode="
				+ CommonUtil.getUserAcode(userBean) + "&uid="
				+ userBean.username + "&" + new Random().nextInt(1000);
	}

	/**
	 * Opened in WebActivity through the "url" extra. Unlike the API URLs, this one carries no
	 * random token.
	 */
	private String getJfShangchengUrl() {
		return "http://www.signin-service.example/wm/jifenwm?acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&uid=" + userBean.username;
	}

	private String getJfChoujiangUrl() {
		return "http://www.signin-service.example/wm/lottery_wm?acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&uid=" + userBean.username;
	}
}
