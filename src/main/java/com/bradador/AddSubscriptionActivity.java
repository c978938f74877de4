/*
 * Collects a title and content from the user and submits them as a new subscription through a GET
 * request. initViews wires the back button, binds the annotated views, caches the current user and
 * sets the submit handler. The handler validates both fields, shows a cancellable loading dialog
 * and sends the request built by getUrl. The shared field send holds the pending request so the
 * dialog's cancel listener can cancel it, and both callbacks reset it. The screen closes only when
 * the server replies "success".
 */
package com.bradador;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * 添加自订阅
 */
public class AddSubscriptionActivity extends BaseActivity {

	/**
	 * Pending request handle, package-private; null whenever no request is outstanding.
	 */
	HttpHandler<String> send;
	@ViewInject(R.id.title_ed)
	private EditText title_ed;
	@ViewInject(R.id.content_ed)
	private EditText content_ed;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.czk_btn)
	private Button czk_btn;
	
	private UserBean userBean;
	
	@Override
	public void initViews() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// Binds the @ViewInject fields. czk_btn is assigned only here, so this call must come
		// before its listener is set below.
		ViewUtils.inject(this);
		// The user is captured once at setup; getUrl reads this cached value instead of fetching
		// again.
		userBean = UserInfoUtil.getUser();
		
		czk_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//提交给后台
				final String title = title_ed.getText().toString().trim();
				final String content = content_ed.getText().toString().trim();
				// The title is checked first, so when both fields are empty only the title message
				// appears.
				if(TextUtils.isEmpty(title)){
					Toast.makeText(AddSubscriptionActivity.this, "标题不能为空", 3*1000).show();
				}else if(TextUtils.isEmpty(content)){
					Toast.makeText(AddSubscriptionActivity.this, "内容不能为空", 3*1000).show();
				}else{
					if(DialogManager.isNull()){
						DialogManager.show(new LoadingViewDialog(AddSubscriptionActivity.this, "征订中......", new MyOnCancelListener() {
							@Override
							public void cancel() {
								if(send!=null){
									send.cancel();
									send = null;
								}
							}
						}));
					}
					HttpUtils utils = new HttpUtils();
					send = utils.sendGet(AddSubscriptionActivity.this, getUrl(title,content), GetResult.class, utils.new HttpCallBack(){

						@Override
						public void LoadSuccess(Object object) {
							// Handle and dialog are cleared before the reply is inspected, so the
							// dialog closes on every reply. A reply other than "success" leaves
							// the screen open with no message.
							send = null;
							DialogManager.dismiss();
							GetResult gr = (GetResult) object;
							if(gr!=null){
								if(gr.result.equals("success")){
									Toast.makeText(AddSubscriptionActivity.this, "征订成功", 3*1000).show();
									finish();
								}
							}
							
						}

						@Override
						public void LoadError() {
							super.LoadError();
							send = null;
							DialogManager.dismiss();
						}
						
					});
					
				}
				
			}
			
		});
	}
	
	/**
	 * Both user-entered fields are URL-encoded; the account fields from userBean are appended as
	 * they are.
	 */
	private String getUrl(String title,String content) {
		String url = "http://api.platform.example/getval_utf8"+"?Action=SaveSubscription&"+"Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username+"&title="+encodeParam(title)+"&content="+encodeParam(content);

		return url;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Parsed reply; only result is read, and a successful save requires it to equal "success".
	 */
	class GetResult{
		String result;
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.layout_my_subcsription_page);
	}

	/**
	 * Nothing to load here, since all setup happens in initViews.
	 */
	@Override
	public void initData() {

	}

	

}
