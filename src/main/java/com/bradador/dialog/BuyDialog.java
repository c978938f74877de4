/*
 * Dialog for buying the course courseId. When shown, it fetches the user's balances and price; a
 * submit click then sends the same BuyCourse action with buy=yes. Both requests go through HttpAPI
 * with a JSONParser and carry an Acode built from the cached user. The other links open recharge
 * or referral activities. A confirmed purchase is reported to the OnBuySuccessListener.
 */
package com.bradador.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradador.R;
import com.bradador.TuijianyouliActivity;
import com.bradador.ZhanghuActivity;
import com.bradador.bean.CourseBuyBean;
import com.bradador.bean.Success;
import com.bradador.bean.UserBean;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.net.ErrorMsgBean;
import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestAbstractCallBack;
import com.bradador.net.HttpRequestVo;
import com.bradador.net.JSONParser;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.UserInfoUtil;

import java.util.HashMap;

public class BuyDialog extends CustomDialog {
	private Context mContext;
	private String courseId;
	public static final int chongzhi_request = 3;
	public static final int tuijian_request = 4;
	private TextView tv_xuebi,tv_jifen,tv_money;
	/**
	 * Filled by the success callback in loadBuyInfos, and null until the first response arrives.
	 */
	private CourseBuyBean courseBuyInfo;
	private OnBuySuccessListener buySuccessListener;

	public BuyDialog(Context context,String courseId,OnBuySuccessListener buySuccessListener) { 
		super(context,false,false);
		this.mContext = context;
		this.courseId = courseId;
		this.buySuccessListener = buySuccessListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close and submit buttons dismiss through DialogManager, while the two links call
		// dismiss() on this instance directly.
		case R.id.ic_close:
			DialogManager.dismiss();
			break;
		// The dialog closes before the request is sent; the success callback later calls dismiss()
		// on this instance again.
		case R.id.submit_buy:
			DialogManager.dismiss();
			submitBuy();
			break;
		case R.id.chongzhi_tv:
			Intent chongzhiIntent = new Intent(mContext, ZhanghuActivity.class);
			mContext.startActivity(chongzhiIntent);
			dismiss();
			break;
		case R.id.get_jifen_tv:
			Intent tuijianIntent = new Intent(mContext, TuijianyouliActivity.class);
			mContext.startActivity(tuijianIntent);
			dismiss();
			break;
		default:
			break;
		}
	}

	private void submitBuy() {
		UserBean user = UserInfoUtil.getmCacheUser();

		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = mContext;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		String url = "http://api.courses.example/getval_utf8?Action=" + "BuyCourse";
		requestVo.requestUrl = url;
		HashMap<String, String> map = new HashMap<String, String>();
		// Acode is the lowercase MD5 of username directly followed by zcode; for username "a" and
		// zcode "b", the string "ab" is hashed.
		map.put("Acode", CommonUtil.md5(user.username + user.zcode).toLowerCase());
		map.put("uid", user.username );
		map.put("cid", courseId);
		// buy=yes makes this a purchase; loadBuyInfos sends the same action with an empty buy
		// value to query prices instead.
		map.put("buy", "yes");
		requestVo.requestDataMap = map;
		requestVo.parser = new JSONParser(Success.class);
		HttpAPI.getInstance(mContext).doHttpRequest(requestVo,
				new HttpRequestAbstractCallBack(mContext) {
					public void onSuccessCallBack(Object data) {
						Success cc = (Success) data;
						// Only an exact match of the expected success text shows the toast and
						// notifies the listener; any other value passes silently.
						if(cc.success.equals("成功")){
							Toast.makeText(mContext, "购买成功", Toast.LENGTH_LONG).show();
							BuyDialog.this.dismiss();
							if (buySuccessListener!=null) {
								buySuccessListener.success();
							}
						}
					};
				});

	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.buy_course_dialog, null);
	}

	/**
	 * Uses the view inflated by setView. The buttons are wired and the text views looked up before
	 * loadBuyInfos, because its callback writes to those views.
	 */
	@Override
	public void initData() {

		((Button)view.findViewById(R.id.ic_close)).setOnClickListener(this);
		((Button)view.findViewById(R.id.submit_buy)).setOnClickListener(this);
		view.findViewById(R.id.chongzhi_tv).setOnClickListener(this);
		view.findViewById(R.id.get_jifen_tv).setOnClickListener(this);
		
		tv_xuebi = (TextView) view.findViewById(R.id.xuebi_tv);
		tv_jifen = (TextView) view.findViewById(R.id.jinbi_tv);
		tv_money = (TextView) view.findViewById(R.id.tv_money);

		loadBuyInfos();
	}

	private void loadBuyInfos() {
		UserBean user = UserInfoUtil.getmCacheUser();

		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = mContext;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		String url = "http://api.courses.example/getval_utf8?Action=" + "BuyCourse";
		requestVo.requestUrl = url;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Acode", CommonUtil.md5(user.username + user.zcode).toLowerCase());
		map.put("uid", user.username );
		map.put("cid", courseId);
		map.put("buy", "");
		requestVo.requestDataMap = map;
		requestVo.parser = new JSONParser(CourseBuyBean.class);
		HttpAPI.getInstance(mContext).doHttpRequest(requestVo,
				new HttpRequestAbstractCallBack(mContext) {
					public void onSuccessCallBack(Object data) {
						courseBuyInfo = (CourseBuyBean) data;
						// The response strings are shown as they are, with no formatting.
						tv_xuebi.setText(courseBuyInfo.xuebi);
						tv_jifen.setText(courseBuyInfo.jifen);
						tv_money.setText(courseBuyInfo.money_1);
					};
					@Override
					public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
						// The base class's failure handling runs first.
						super.onFailureCallBack(errorMsgBean);
						int erorCode = errorMsgBean.erorCode;
					}
				});

	}

}
