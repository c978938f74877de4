/*
 * Lets the user edit an address made of a region part and a free-text detail part, saves it to the
 * server and returns the combined value to the calling screen. initTitle fills the two fields from
 * the intent extras and wires the buttons. The confirm button joins the parts with a hyphen and
 * passes them to updateUserInfo. updateUserInfo shows a cancellable loading dialog and sends a GET
 * built by getUpdateUrl, and on a success reply it returns result code 3 with the joined address.
 * The send field holds the request in flight, so that the cancel listener and both callbacks can
 * clear it.
 */
package com.bradador;

import android.content.Intent;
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

public class UpdateAddressActivity extends BaseActivity {
	
	@ViewInject(R.id.title_smart_tv)
	private TextView title_smart_tv;
	
	@ViewInject(R.id.input_some)
	private TextView input_provice;
	
	@ViewInject(R.id.input_address_detail)
	private EditText input_address_detail;
	
	@ViewInject(R.id.ok_btn)
	private TextView ok_btn;

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	
	@ViewInject(R.id.ll_provices)
	private LinearLayout ll_privices;
	
	public static final int result_update_address = 3;
	
	/**
	 * Holds the "data" extra split at its first hyphen: index 0 is the region and index 1, if
	 * present, is the detail.
	 */
	private String[] splits;
	
	@Override
	public void setContentView() {
		
		setContentView(R.layout.activity_update_address);
		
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
		String data=intent.getStringExtra("data");
		String address = intent.getStringExtra("address");
		if(!TextUtils.isEmpty(data)){
			// The limit of 2 keeps later hyphens inside the detail, so "A-Road 1-2" becomes ["A",
			// "Road 1-2"].
			splits=data.split("-", 2);
			input_provice.setText(splits[0]);
			// A value with no hyphen gives a single element, so the detail field stays empty.
			if(splits.length==2&&!TextUtils.isEmpty(splits[1])){
				input_address_detail.setText(splits[1]);
				input_address_detail.setSelection(splits[1].length());
			}
		}
		// An "address" extra replaces the region taken from "data", even when both extras are
		// present.
		if(address!=null){
			input_provice.setText(address);
		}
		
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String provice=input_provice.getText().toString();
				String addressDetail=input_address_detail.getText().toString();
				
				// Both parts are required, because the saved value always has the form
				// region-detail.
				if(TextUtils.isEmpty(provice)||TextUtils.isEmpty(addressDetail)){
					Toast.makeText(UpdateAddressActivity.this, "请完整填写地址信息", 3000).show();
				}else{
					
					String address=input_provice.getText().toString()+"-"+input_address_detail.getText().toString();
					updateUserInfo(address);
				}
				
			}
		});
		
		ll_privices.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FORWARD_RESULT together with finish() passes the result picked in
				// AddressChooseActivity to the screen that started this one, not back to this
				// screen.
				Intent intent=new Intent(UpdateAddressActivity.this,AddressChooseActivity.class);
				intent.putExtra("Boolean", "aaa");
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);//结果交回个人资料页
				startActivity(intent);
				finish();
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
	
	private void updateUserInfo(final String address){
		
		MyOnCancelListener myOnCancelListener=new MyOnCancelListener() {
			@Override
			public void cancel() {
				// The null check covers a cancel that arrives after a callback has already cleared
				// the request.
				if(send!=null){
					send.cancel();
					send=null;
				}
			}
		};
		
		LoadingViewDialog loadingViewDialog=new LoadingViewDialog(this, "修改中......", myOnCancelListener);
		DialogManager.show(loadingViewDialog);
		HttpUtils httpUtils=new HttpUtils();
		String url=getUpdateUrl(address);
		send = httpUtils.sendGet(this, url, UpdateBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object tObject) {
				DialogManager.dismiss();
				send=null;
				UpdateBean updateBean=(UpdateBean) tObject;
				// Only an exact match on the success string closes the screen; any other reply
				// just dismisses the dialog and leaves the form open.
				if(updateBean.success.equals("成功")){
					Intent intent=new Intent();
					intent.putExtra("data", address);
					setResult(result_update_address, intent);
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
	
	private String getUpdateUrl(String address){
		
			UserBean userBean=UserInfoUtil.getmCacheUser();
			StringBuilder sb=new StringBuilder();
			// acode is the lower-case MD5 of the username followed by zcode, and uid is the
			// username.
			sb.append("http://api.service.example/getval_utf8"+"?Action=saveUserInfo&acode="+CommonUtil.md5(userBean.username+userBean.zcode).toLowerCase()+"&uid="+userBean.username);
			// The address is trimmed and then encoded; an empty address adds no parameter.
			if(!TextUtils.isEmpty(address)){
				sb.append("&address="+HttpAPI.encodeParam(address.trim()));
			}
			
			return sb.toString();

	}
	
	/**
	 * Target type for the parsed reply; only its success field is read.
	 */
	class UpdateBean{
		public String success;
	}
}
