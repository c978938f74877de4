/*
 * Second step of a password reset. It takes the "username" and "codes" extras from the launching
 * intent and checks the two password fields. It then sends a GET to the saveNewPwd action with the
 * new password as a lowercase MD5 hex string. On a "success" result it stores the same hash under
 * "pass", clears the user info, opens the login screen and closes itself. The views are injected
 * in setContentView, so that method must run before initData and initViews use them.
 */
package com.bradador;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ResultBean;
import com.bradador.net.ErrorMsgBean;
import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestAbstractCallBack;
import com.bradador.net.HttpRequestVo;
import com.bradador.net.JSONParser;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;

/**
 * 步骤二修改密码
 *
 */
public class ForgetPassword2Activity extends BaseActivity implements View.OnClickListener {
	public static final int RESULT_CODE = 3; 
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.ed_pass1)
	private EditText ed_pass1;
	@ViewInject(R.id.ed_pass2)
	private EditText ed_pass2;
	/**
	 * Set from intent extras in initData and appended as they are to the request URL. A missing
	 * extra comes back as null, and string concatenation turns it into the text "null".
	 */
	private String username;
	private String codes;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_forget_password2);
		// Injection has to follow setContentView so the annotated ids resolve against the inflated
		// layout; otherwise the fields stay null.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		username = getIntent().getStringExtra("username");
		codes = getIntent().getStringExtra("codes");
	}

	@Override
	public void initViews() {
		findViewById(R.id.pwd_update_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_update_btn:
			// The empty checks use untrimmed text, so a field of only spaces passes here. It is
			// then caught by checkPassword, because "   " trims to length 0, which is less than 6.
			if (TextUtils.isEmpty(ed_pass1.getText().toString())) {
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                break;
            }

            if (TextUtils.isEmpty(ed_pass2.getText().toString())) {
                Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            // The && short-circuits, so the match check and its toast run only when the length
            // check passes, and at most one error toast appears.
            if(checkPassword() && checkRetypePassword()){
				updatePwd();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 修改密码
	 */
	private void updatePwd(){
		HttpRequestVo vo = new HttpRequestVo();
		vo.context = this;
		vo.requestMethod = HttpAPI.METHOD_GET;
		String url = "http://api.coursesite.example/getval_utf8?Action=saveNewPwd";
		url = url + "&uid=" + username;
		url += "&codes="+codes;
		// The hash is taken from the untrimmed first field, while both checks compared trimmed
		// text.
		url += "&newpwd=" + CommonUtil.md5(ed_pass1.getText().toString()).toLowerCase();
		vo.requestUrl = url;
		vo.parser =  new JSONParser(ResultBean.class);
		HttpAPI.getInstance(this).doHttpRequest(vo, new HttpRequestAbstractCallBack(this){
			@Override
			public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
				super.onFailureCallBack(errorMsgBean);
			}

			@Override
			public void onSuccessCallBack(Object obj) {
				ResultBean statusResp = (ResultBean )obj;
				if (statusResp.result.equals("success")) {
					// The hash is computed again from the field rather than reused, so it matches
					// what was sent only if the field is unchanged while the request runs.
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), "pass", CommonUtil.md5(ed_pass1.getText().toString()).toLowerCase());
					Intent intent = new Intent(ForgetPassword2Activity.this, LoginUserActivity.class);
					startActivity(intent);
					UserInfoUtil.clean();
					Toast.makeText(ForgetPassword2Activity.this, "密码保存成功，请重新登录", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ForgetPassword2Activity.this, "保存密码失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Compares trimmed values, so "abc123 " and "abc123" count as a match.
	 */
	private boolean checkRetypePassword() {
        boolean flag = false;
        if (ed_pass1.getText().toString().trim().equals(ed_pass2.getText().toString().trim())) {
            flag = true;
        }else{
        	Toast.makeText(this, "两次密码输入不匹配，请重新输入", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
	/**
	 * Only the first field's trimmed length is tested against 6; the second field is covered by
	 * the equality check.
	 */
	private boolean checkPassword() {
        boolean flag = true;
        if (ed_pass1.getText().toString().trim().length() < 6) {
            Toast.makeText(this, "密码长度不能小于6个字符", Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }
}
