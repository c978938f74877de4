/*
 * Shows a course's detail tab: rating scores, a collapsible description and a list of handouts.
 * loadData fetches the ratings first and calls loadKejian only when that request succeeds, so the
 * handout request never starts after a failed rating request. Both requests share one error panel:
 * on failure the scroll view is hidden and the panel is shown, and tapping it calls load() again.
 * A handout row without a URL sends the user to login or to a purchase dialog. A row with a URL
 * starts a file download and writes its progress into the row title.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseInfoBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.listener.DownLoadListener;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.FileUtils;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.MoreTextView;

import java.io.File;
import java.util.List;

public class XiangqingPage extends BasePage {
	@ViewInject(R.id.more_info_tv)
	private MoreTextView more_info_tv;
	@ViewInject(R.id.scoll_view)
	private ScrollView scrollView;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	@ViewInject(R.id.hauzhi_fen)
	private TextView huazhi_fen;
	@ViewInject(R.id.yinzhi_fen)
	private TextView yinzhi_fen;
	@ViewInject(R.id.hudong_fen)//互动
	private TextView hudong_fen;
	@ViewInject(R.id.neirongjiangjie_fen)//内容讲解
	private TextView neirong_fen;
	@ViewInject(R.id.fenzhi)
	private TextView fenzhi;
	@ViewInject(R.id.fujian_ll)
	private LinearLayout fujian_ll;
	/**
	 * Course id used in both request URLs and handed to BuyDialog.
	 */
	private String kc_id;
	public XiangqingPage(Context context,String kc_id) {
		super(context, R.layout.xiangqing_page_layout);
		this.kc_id=kc_id;
	}
	@Override
	public void initViews() {
		// Fills every @ViewInject field from mView; loadData and refreshView use those fields, so
		// this must run first.
		ViewUtils.inject(this, mView);
	}
	public void refreshView(CourseInfoBean courseInfo) {
		more_info_tv.setText(courseInfo.kc_info);
		more_info_tv.refreshText();
	}

	@Override
	public void loadData() {
		// Hides a panel left over from an earlier failure before the new request starts.
		error_data_ll.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.sendGet(ct,getPfUrl(),PingfenBean.class, httpUtils.new HttpCallBack(){
			@Override
			public void LoadSuccess(Object objects) {
				PingfenBean pfBean=(PingfenBean)objects;
				fenzhi.setText(pfBean.zongfen);
				huazhi_fen.setText(pfBean.huazhi);
				yinzhi_fen.setText(pfBean.yinzhi);
				hudong_fen.setText(pfBean.hudong);
				neirong_fen.setText(pfBean.jiangjie);
				// The handout list is requested only after the ratings arrive; loadEnd and
				// loadSucess are set in that second request's callback.
				loadKejian();
			}
			@Override
			public boolean isLoadErrorDialog() {
				// Returning false means failure is handled by this page's own LoadError override.
				return false;
			}
			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
				scrollView.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				error_data_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						error_data_ll.setVisibility(View.INVISIBLE);
						load();
					}});
			}
			
		});
	
	}
	/**
	 * 加载视频课件
	 */
	   protected void loadKejian() {
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.sendGet(ct,getKejianUrl(),KejianBean.class,httpUtils.new HttpCallBack(){
				@Override
				public void LoadSuccess(Object objects) {
					loadEnd();
					scrollView.setVisibility(View.VISIBLE);
					error_data_ll.setVisibility(View.INVISIBLE);
					loadSucess=true;
					// Drops rows from a previous load, since loadKejian runs again after a
					// purchase and would otherwise add the list twice.
					fujian_ll.removeAllViews();
					KejianBean kejianBean=(KejianBean)objects;
					List<KejianBean.KejianItem> kejianItems=kejianBean.list;
					for(int i=0;i<kejianItems.size();i++){
						final KejianBean.KejianItem kejianItem=kejianItems.get(i);
						View rootView = View.inflate(ct, R.layout.shipin_kejian_item_layout,null);
						final TextView kejian_title=(TextView)rootView.findViewById(R.id.kejian_title);
						ImageView kejian_down=(ImageView)rootView.findViewById(R.id.kejian_down);
						kejian_title.setText(kejianItem.title);
						kejian_down.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty URL routes the tap to login when logged out, or else to
								// the buy dialog; ct is cast to VideoPlayActivity, so this page
								// must be hosted there, and login returns with request code 1.
								if (TextUtils.isEmpty(kejianItem.URL)) {
									if (!UserInfoUtil.isLogin()) {
										((VideoPlayActivity) ct).startActivityForResult(new Intent(ct, LoginUserActivity.class), 1);
									} else if (DialogManager.isNull()) {
									    // On purchase success the list is fetched again, and
									    // getKejianUrl now adds the user's credentials.
									    BuyDialog buy_dialog = new BuyDialog(ct, kc_id, new OnBuySuccessListener() {
											@Override
											public void success() {
												loadKejian();
											}
										});
										DialogManager.show(buy_dialog);
									}

								} else {
									// 课件下载到应用目录，进度与结果显示在标题后
									String filePath = new File(FileUtils.getRootpath(), kejianItem.URL.substring(kejianItem.URL.lastIndexOf('/') + 1)).getPath();
									// filePath uses the text after the last '/', so a URL ending
									// in "/files/notes.pdf" saves as notes.pdf under
									// FileUtils.getRootpath(); a URL with no '/' gives lastIndexOf
									// -1, so the whole URL becomes the name.
									FileDownLoadManager.downing(kejianItem.URL, kejianItem.title, filePath, new DownLoadListener() {
										@Override
										public void downLoad(long percent, boolean isSuccess, String fileName) {
											// Success shows the downloaded marker and a negative
											// percent shows the failure marker. Any other value
											// shows progress, so percent 42 gives fileName
											// followed by （42%）. The text is built from the
											// listener's fileName, not kejianItem.title.
											kejian_title.setText(fileName + (isSuccess ? "（已下载）" : percent < 0 ? "（下载失败）" : "（" + percent + "%）"));
										}
									});
								}
							}});
						fujian_ll.addView(rootView);
					}
					}
				@Override
				public boolean isLoadErrorDialog() {
					return false;
				}
				@Override
				public void LoadError() {
					super.LoadError();
					loadEnd();
					scrollView.setVisibility(View.INVISIBLE);
					error_data_ll.setVisibility(View.VISIBLE);
					error_data_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							load();
						}});
				}
				
			});
		     }

	/**
	 * Rating values from the first request; each is a String placed straight into its TextView,
	 * with zongfen going to fenzhi.
	 */
	public class PingfenBean {
		public String huazhi;
		public String yinzhi;
		public String hudong;
		public String jiangjie;
		public String zongfen;
	}
	public class KejianBean{
		public String kc_id;//课程id
		public List<KejianItem> list;
		/**
		 * One handout row; an empty URL means the file is not yet available to this user.
		 */
		public class KejianItem{
			public String title;
			public String URL;
		}
	}
	private String  getPfUrl() {
		return "http://api.courses.example/getval_utf8?Action=getCoursePingfen&kc_id=" + kc_id;
	}

	private String  getKejianUrl() {
		String url = "";
		// A logged-in request adds the user's Acode and username; an anonymous request sends only
		// kc_id.
		if (UserInfoUtil.isLogin()) {
			UserBean user = UserInfoUtil.getUser();
			url = "http://api.courses.example/getval_utf8?Action=getCourseHandout&kc_id=" + kc_id + "&Acode=" + CommonUtil.getUserAcode(user) + "&uid=" + user.username;
		} else {
			url = "http://api.courses.example/getval_utf8?Action=getCourseHandout&kc_id=" + kc_id;
		}
       return url;
	}
}
