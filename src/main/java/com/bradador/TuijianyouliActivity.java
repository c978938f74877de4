/*
 * Shows the user's referral page. initData reads the cached user and requests the referral count,
 * points and a base link. On success it fills the texts, stores url and sets isClick. The click
 * handlers then copy the referral code, copy or share the link with the user's Mycode appended as
 * a tjcode query, or open TujianerweimaActivity to show that link as a QR code. Until a response
 * arrives the content stays hidden behind a progress bar.
 */
package com.bradador;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.CopyUtils;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.share.SharePopupWindow;

public class TuijianyouliActivity  extends BaseActivity{
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.fuzhi_tuijianma_tv)
	private TextView fuzhi_tuijianma_tv;
	@ViewInject(R.id.copy_tv)
	private TextView copy_tv;
	@ViewInject(R.id.my_tuijian_ma)
	private TextView my_tuijian_ma;
	@ViewInject(R.id.tuijian_jifen)
	private TextView tuijian_jifen;
	@ViewInject(R.id.my_tuijian_renshu)
	private TextView my_tuijian_renshu;
	@ViewInject(R.id.tuijian_erweima)
	private ImageView tuijian_erweima;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.main_rl)
	private RelativeLayout main_rl;
	/**
	 * Set from UserInfoUtil.getUser at the start of initData; getUrl and the shown referral code
	 * both read it.
	 */
	private UserBean userBean;
	private ViewPager viewPager;
	@ViewInject(R.id.fenxiang_tv)
	private TextView fenxiang_tv;
	private SharePopupWindow mShare;
	
	/**
	 * Becomes true only after a non-null response, so tapping the QR image does nothing before
	 * then.
	 */
	private boolean isClick=false;
	/**
	 * Base referral link from the response; null until a response arrives.
	 */
	private String url;
	@Override
	public void initViews() {
		
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		fuzhi_tuijianma_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies whatever the code view shows, which is userBean.Mycode after a successful
				// load.
				String tuijianMa = my_tuijian_ma.getText().toString();
				CopyUtils.copy(tuijianMa,TuijianyouliActivity.this);
				Toast.makeText(TuijianyouliActivity.this, "复制成功", 3000).show();
			}
		});
		copy_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips copying while url is still null or empty, so nothing is copied before the
				// response arrives.
				if(!TextUtils.isEmpty(url)){
					CopyUtils.copy(url+"?tjcode="+UserInfoUtil.getmCacheUser().Mycode,TuijianyouliActivity.this);
					Toast.makeText(TuijianyouliActivity.this, "复制成功", 3000).show();
				}
			}
		});
		tuijian_erweima.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only opens the QR screen once the response has set url; the link passed on has
				// the same tjcode form as the copied one.
				if(isClick){
					Intent intent = new Intent(TuijianyouliActivity.this, TujianerweimaActivity.class);
					intent.putExtra("url", url+"?tjcode="+UserInfoUtil.getmCacheUser().Mycode);
					startActivity(intent);
				}
			}
		});
		
		fenxiang_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap, anchored to main_rl, with the link in the
				// same tjcode form.
				mShare = new SharePopupWindow(TuijianyouliActivity.this, main_rl, false);
				String shareUrl = url+"?tjcode="+UserInfoUtil.getmCacheUser().Mycode;
				String content = "云课堂 快来下载使用吧！";
				String imgurl = "http://www.course-site.example/aaa/images/a_03.png";
				mShare.initShareContent(shareUrl, content, imgurl, false, false);
				mShare.show();
				
				
			}
		});
		
		
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_tuijian_layout);
		ViewUtils.inject(this);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void initData() {
		userBean = UserInfoUtil.getUser();
		// Keeps the content hidden until the request finishes.
		main_rl.setVisibility(View.INVISIBLE);
		progressBar1.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getUrl(), TuijianMaBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				progressBar1.setVisibility(View.INVISIBLE);
				TuijianMaBean tuijianMaBean=(TuijianMaBean) data;
				// A null response leaves main_rl hidden and isClick false; only the progress bar
				// is removed.
				if(tuijianMaBean!=null){
					main_rl.setVisibility(View.VISIBLE);
					my_tuijian_renshu.setText(String.valueOf(tuijianMaBean.nums)+"人");
					tuijian_jifen.setText(String.valueOf(tuijianMaBean.jifen)+"积分");
					my_tuijian_ma.setText(userBean.Mycode);
					isClick=true;
					url=tuijianMaBean.url;
				}
			}
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Class handed to sendGet for the response; LoadSuccess reads nums, jifen and url from it.
	 */
	class TuijianMaBean{
		public String url;
		public int nums;
		public float jifen;
	}

	private String getUrl() {
		// Reads userBean, so it works only after initData has set it, which happens before this is
		// called.
		return "http://api.course-site.example/getval_utf8?Action=getTjInfo&Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username;
	}
}
