/*
 * Account screen that shows the stored user's nickname and balances, with links to the exchange
 * screen and three kinds of records. The balances are read from UserInfoUtil in onResume rather
 * than initData. That way, coming back from the exchange screen shows the updated stored values
 * without a network call. All three record links open JIfenJiluActivity, told apart only by the
 * intent action.
 */
package com.bradador;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.utils.UserInfoUtil;

/**
 * 我的账户：积分、学币、学识余额，兑换和收支记录
 */
public class ZhanghuActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.user_nick_name)
	private TextView user_nick_name;
	@ViewInject(R.id.jifen_tv)
	private TextView jifen_tv;
	/**
	 * This view is filled from userBean.Money.
	 */
	@ViewInject(R.id.xuefen_tv)
	private TextView xuefen_tv;
	// 学识，同"我的"页面用tv_my_tuijian
	@ViewInject(R.id.tv_my_tuijian)
	private TextView tv_my_tuijian;
	@ViewInject(R.id.duihuan_ll)
	private LinearLayout duihuan_ll;
	@ViewInject(R.id.jifen_shouzhi_tv)
	private TextView jifen_shouzhi_tv;
	@ViewInject(R.id.xuebi_shouzhi_tv)
	private TextView xuebi_shouzhi_tv;
	@ViewInject(R.id.xueshi_shouzhi_tv)
	private TextView xueshi_shouzhi_tv;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_zhanghu_layout);
		ViewUtils.inject(this);
	}

	@Override
	public void initViews() {
		back_ll.setOnClickListener(this);
		duihuan_ll.setOnClickListener(this);
		jifen_shouzhi_tv.setOnClickListener(this);
		xuebi_shouzhi_tv.setOnClickListener(this);
		xueshi_shouzhi_tv.setOnClickListener(this);
	}

	/**
	 * Left empty because all display happens in onResume, which runs every time the screen becomes
	 * visible, including the first time.
	 */
	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 兑换后余额已存入用户信息，回来时重新显示
		UserBean userBean = UserInfoUtil.getUser();
		user_nick_name.setText(userBean.Nickname);
		jifen_tv.setText(userBean.Jifen);
		xuefen_tv.setText(userBean.Money);
		tv_my_tuijian.setText(userBean.xueshi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.duihuan_ll:
			startActivity(DuihuanActivity.class);
			break;
		// These action strings must match the ones JIfenJiluActivity checks; no extras are sent.
		case R.id.jifen_shouzhi_tv:
			jilu("jifen_action");
			break;
		case R.id.xuebi_shouzhi_tv:
			jilu("xuebi_action");
			break;
		case R.id.xueshi_shouzhi_tv:
			jilu("xueshi_action");
			break;
		default:
			break;
		}
	}

	// 收支记录，JIfenJiluActivity按action区分
	private void jilu(String action) {
		Intent intent = new Intent(this, JIfenJiluActivity.class);
		intent.setAction(action);
		startActivity(intent);
	}
}
