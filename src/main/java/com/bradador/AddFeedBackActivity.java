/*
 * Sends a user's feedback text to the SaveFeedBack endpoint and closes the screen on any non-null
 * reply. Click listeners are wired in setContentView right after injection, while initData loads
 * the user that getUrl later dereferences, so a submit relies on initData having run. A shared
 * loading dialog guards the request, and its cancel listener both dismisses the dialog and aborts
 * the handle in sendGet. Both callbacks dismiss the dialog and clear sendGet before doing anything
 * else.
 */
package com.bradador;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

public class AddFeedBackActivity extends BaseActivity {
    @ViewInject(R.id.back_ll)
    private LinearLayout back_ll;
    @ViewInject(R.id.czk_btn)
    private Button czk_btn;
    @ViewInject(R.id.edit_text)
    private EditText edit_text;
    /**
     * Package-private handle of the running request; null when idle, and cleared by both callbacks
     * and by cancel.
     */
    HttpHandler<String> sendGet;
    private UserBean userBean;
    @Override
    public void initViews() {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_feedback_layout);
        ViewUtils.inject(this);
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        czk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so whitespace-only feedback passes the empty check and is sent.
                String content = edit_text.getText().toString();
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(AddFeedBackActivity.this,"请输入反馈信息",3000).show();
                }else{
                    if (DialogManager.isNull()) {
                        MyOnCancelListener cancelListener = new MyOnCancelListener() {
                            @Override
                            public void cancel() {
                                // The dialog is dismissed before the handle is checked, so it
                                // closes even when no request is held.
                                DialogManager.dismiss();
                                if (sendGet != null) {
                                    sendGet.cancel();
                                    sendGet = null;
                                }
                            }
                        };
                        LoadingViewDialog loadingViewDialog = new LoadingViewDialog(AddFeedBackActivity.this, "正在反馈...", cancelListener);
                        DialogManager.show(loadingViewDialog);
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    // PlMoreActivity.ResultBean is reused as the reply type; its fields are never
                    // read, only checked for null.
                    sendGet = httpUtils.sendGet(AddFeedBackActivity.this, getUrl(content), PlMoreActivity.ResultBean.class, httpUtils.new HttpCallBack() {
                        @Override
                        public void LoadSuccess(Object t) {
                            DialogManager.dismiss();
                            sendGet = null;
                            // Any non-null reply counts as success. A null reply only dismisses
                            // the dialog, with no toast, and keeps the typed text.
                            if (t != null) {
                                Toast.makeText(AddFeedBackActivity.this, "反馈成功", 3000).show();
                                edit_text.setText("");
                                finish();
                            }
                        }

                        @Override
                        public void LoadError() {
                            // On failure the typed text stays in the field, so the user can resend
                            // it without retyping.
                            DialogManager.dismiss();
                            sendGet = null;
                        }
                    });
                }
            }
        });
    }

    private String getUrl(String content) {
        // title is always the fixed literal shown, and only content is URL-encoded; for example,
        // "hi you" becomes "hi+you".
        return "http://api.platform.example/getval_utf8?Action=SaveFeedBack&acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&title=xcxc&content="+encodeParam(content);
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills userBean, which getUrl reads for both the acode and the username on every submit.
     */
    @Override
    public void initData() {
        userBean = UserInfoUtil.getUser();
    }
}
