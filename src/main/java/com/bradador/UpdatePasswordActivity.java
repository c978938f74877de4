/*
 * Changes the login password after checking the input locally, then sends the request to the
 * server. onClick requires all three fields to be non-empty and then runs the check methods, which
 * stop at the first failure and show a toast. Only when every check passes does it call updatePwd.
 * updatePwd sends the old and new passwords as lower-case MD5 hashes in a GET request. On a
 * "success" reply it stores the new hash, opens the login screen, clears the cached user and
 * finishes, so the user has to sign in again.
 */
package com.bradador;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

public class UpdatePasswordActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.ed_pass1)
    private EditText ed_pass1;
    @ViewInject(R.id.ed_pass2)
    private EditText ed_pass2;

    @ViewInject(R.id.ed_source_password)
    private EditText ed_source_password;
    
    @ViewInject(R.id.back_ll)
    private LinearLayout back_ll;


    public static final int RESULT_CODE = 3;
    
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_update_password);
        ViewUtils.inject(this);
    }

    @Override
    public void initViews() {
        findViewById(R.id.pwd_update_btn).setOnClickListener(this);
        back_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_update_btn:
            	// The empty checks come first, so each missing field gets its own message before
            	// the length and match rules run.
            	if (TextUtils.isEmpty(ed_source_password.getText().toString())) {
            		Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            	if (TextUtils.isEmpty(ed_pass1.getText().toString())) {
            		Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(ed_pass2.getText().toString())) {
                    Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The && chain short-circuits: only the first failing check shows its toast, and
                // updatePwd runs only when all three return true.
                if (!(checkSourcePassword() && checkPassword() && checkRetypePassword())) {
                	return;
                }
                else {
                	updatePwd();
                }
                
            default:
                break;
        }
    }

    private void updatePwd() {
		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = this;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		// Acode comes from CommonUtil.getUserAcode for the cached user, and uid is that user's
		// username.
		requestVo.requestUrl = "http://api.service.example/getval_utf8" + "?Action=ModPwd&Acode=" + CommonUtil.getUserAcode(UserInfoUtil.getmCacheUser()) + "&uid=" + UserInfoUtil.getmCacheUser().username + "&Oldpwd=" + CommonUtil.md5(ed_source_password.getText().toString()).toLowerCase() + "&Newpwd=" + CommonUtil.md5(ed_pass1.getText().toString()).toLowerCase();
		requestVo.parser = new JSONParser(ResultBean.class);
		HttpAPI.getInstance(this).doHttpRequest(requestVo, new HttpRequestAbstractCallBack(this) {

			@Override
			public void onFailureCallBack(ErrorMsgBean error) {
				// A failure is left to the base callback; the form stays as typed.
				super.onFailureCallBack(error);

			}

			@Override
			public void onSuccessCallBack(Object response) {
				ResultBean result = (ResultBean) response;
				// The reply's result field must equal "success" exactly; anything else shows a
				// failure toast and keeps the screen open.
				if(result.result.equals("success")){//判断密码是否修改成功
					
					// Stores the hash of the new password under the "pass" key, so later reads of
					// that key see the new value.
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), "pass", CommonUtil.md5(ed_pass1.getText().toString()).toLowerCase());
					
					Toast.makeText(UpdatePasswordActivity.this, "密码已重置，请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(UpdatePasswordActivity.this,LoginUserActivity.class);
					startActivity(intent);
					
					// The cached user is cleared after the login screen is started, so the new
					// session begins signed out.
					UserInfoUtil.clean();
					finish();
				}else{
					Toast.makeText(UpdatePasswordActivity.this, "密码重置失败", Toast.LENGTH_SHORT).show();
				}
			}

			
		});

	}

	/**
	 * Both entries are trimmed before comparing, so "abc123 " and "abc123" count as a match.
	 */
	private boolean checkRetypePassword() {
        String pwd= ed_pass1.getText().toString().trim();
        String pwd2= ed_pass2.getText().toString().trim();
        if (pwd.equals(pwd2)) {//判断两次密码输入是否相同
            return true;
        } else {
            Toast.makeText(this, "两次密码输入不匹配，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean checkPassword() {
    	String pass=ed_pass1.getText().toString().trim();
    	// The length is measured after trimming: "  abc12 " trims to 5 characters and is rejected.
    	if (pass.length() >= 6) {
    		return true;
    	} else {
    		Toast.makeText(this, "密码长度不能小于6个字符", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    }
    
    /**
     * Reads ed_pass1, trims it and requires at least six characters, showing a toast otherwise.
     */
    private boolean checkSourcePassword() {
    	String pass=ed_pass1.getText().toString().trim();
    	if (pass.length() >= 6) {
    		return true;
    	} else {
    		Toast.makeText(this, "密码长度不能小于6个字符", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    }
}
