/*
 * Generic single-field editor whose behaviour is chosen by the intent action: nickname, address,
 * email or password. initTitle loads the "data" extra into the field and sets the title from the
 * action. The confirm handler then branches on the same action. A nickname or email goes to the
 * server through updateUserInfo and getUpdateUrl, and a success reply returns the value with code
 * 2 or 4. An address is not sent at all; it is handed straight back with code 3. The send field
 * tracks the request in flight so the dialog's cancel and the callbacks can clear it.
 */
package com.bradador;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.net.HttpAPI;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

public class UpdateSomeThingActivity extends BaseActivity {
	
	@ViewInject(R.id.title_smart_tv)
	private TextView title_smart_tv;
	
	@ViewInject(R.id.input_some)
	private EditText input_some;
	
	@ViewInject(R.id.ok_btn)
	private TextView ok_btn;

	/**
	 * Read once in initTitle and reused by the confirm handler to choose the branch.
	 */
	private String action;
	
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	
	/**
	 * These codes let the caller tell which field changed; 3 has the same value as
	 * UpdateAddressActivity.result_update_address.
	 */
	public static final int result_update_nickname = 2;//昵称修改回调状态码
	public static final int result_update_address=3;//地址修改回调状态码
	public static final int result_update_email=4;//邮箱修改回调状态码
	public static final int result_update_pass = 5;//密码修改回调状态码
	
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_update_something);
		ViewUtils.inject(this);
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {

		initTitle();
	}
	
	private void initTitle(){
		Intent intent=getIntent();
		action=intent.getAction();
		String data=intent.getStringExtra("data");
		
		input_some.setText(data);
		// The "data" extra and the action are both required: data.length() and action.equals would
		// throw on null.
		input_some.setSelection(data.length());
		
		if(action.equals("update_nick_name")){
			title_smart_tv.setText("昵称");
		}else if(action.equals("update_address")){
			title_smart_tv.setText("地址");
		}else if(action.equals("update_email")){
			title_smart_tv.setText("邮箱");
		}else if(action.equals("update_pass")){
			title_smart_tv.setText("修改登录密码");
			// This combination of input types masks the typed characters.
			input_some.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		}
		
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=input_some.getText().toString();
				if(TextUtils.isEmpty(str)){
					Toast.makeText(UpdateSomeThingActivity.this, "请输入修改的内容", 3000).show();
				}else if(action.equals("update_nick_name")){
					updateUserInfo(str, null);
				}else if(action.equals("update_address")){
					// The address is returned to the caller without any server call.
					Intent intent=new Intent();
					intent.putExtra("data", str);
					setResult(result_update_address, intent);
					finish();
				}else if(action.equals("update_email")){
					updateUserInfo(null, str);
				}
			}
		});
		
		back_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	
	private HttpHandler<String> send;
	
	/**
	 * Exactly one argument is non-null. getUpdateUrl skips the null one, and the success callback
	 * uses it to choose the returned value and code.
	 */
	private void updateUserInfo(final String nickname,final String email){
		
		MyOnCancelListener myOnCancelListener=new MyOnCancelListener() {
			@Override
			public void cancel() {
				if(send!=null){
					send.cancel();
					send=null;
				}
			}
		};
		
		LoadingViewDialog loadingViewDialog=new LoadingViewDialog(this, "修改中......", myOnCancelListener);
		DialogManager.show(loadingViewDialog);
		HttpUtils httpUtils=new HttpUtils();
		String url=getUpdateUrl(nickname,email);
		send = httpUtils.sendGet(this, url, UpdateBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object tObject) {
				DialogManager.dismiss();
				send=null;
				UpdateBean updateBean=(UpdateBean) tObject;
				if(updateBean.success.equals("成功")){
					Intent intent=new Intent();
					intent.putExtra("data", nickname!=null?nickname:email);
					setResult(nickname!=null?result_update_nickname:result_update_email, intent);
					finish();
				}
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				DialogManager.dismiss();
				send=null;
			}
		});
	}
	
	private String getUpdateUrl(String nickname,String email){
		UserBean userBean=UserInfoUtil.getmCacheUser();
		StringBuilder sb=new StringBuilder();
		// acode is the lower-case MD5 of the username followed by zcode; uid is the username.
		sb.append("http://api.service.example/getval_utf8"+"?Action=saveUserInfo&acode="+CommonUtil.md5(userBean.username+userBean.zcode).toLowerCase()+"&uid="+userBean.username);
		// Unlike the address screen, the value is encoded without trimming, and empty values add
		// no parameter.
		if(!TextUtils.isEmpty(nickname)){
			sb.append("&nickname="+HttpAPI.encodeParam(nickname));
		}
		if(!TextUtils.isEmpty(email)){
			sb.append("&email="+HttpAPI.encodeParam(email));
		}
		return sb.toString();
	}
	
	class UpdateBean{
		public String success;
	}
}
