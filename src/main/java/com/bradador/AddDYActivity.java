/*
 * Lets a user type a question for a course and submit it as an HTTP GET to saveMyQuestion. The
 * course id comes from the kc_id intent extra in initData, the user is read when the URL is built,
 * and the text is URL-encoded into the question parameter. A shared loading dialog covers the
 * request, and its cancel listener aborts the in-flight handle kept in sendGet. Only a reply whose
 * result is exactly "success" sets RESULT_CODE and closes the screen; every other outcome clears
 * sendGet so the user can submit again.
 */
package com.bradador;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.text.TextUtils;
import android.view.View;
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
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

public class AddDYActivity extends BaseActivity {
    @ViewInject(R.id.back_ll)
    private LinearLayout back_ll;
    @ViewInject(R.id.content_ed)
    private EditText content_ed;
    @ViewInject(R.id.sub_tv)
    private TextView sub_tv;
    /**
     * Passed to setResult only after a confirmed save; backing out with the back button leaves the
     * activity's default result.
     */
    public static final int RESULT_CODE = 5;
    private UserBean userBean;
    /**
     * Handle of the running request, or null when idle. The cancel listener and both callbacks
     * clear it.
     */
    private HttpHandler<String> sendGet;
    private String kc_id;
    @Override
    public void initViews() {
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sub_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces is rejected the same way as empty input.
                String biji_text = content_ed.getText().toString().trim();
                if (TextUtils.isEmpty(biji_text)) {
                    Toast.makeText(AddDYActivity.this, "请输入内容", 3000).show();
                } else {
                    // A dialog is only built when DialogManager.isNull() is true, so repeated taps
                    // reuse the shown dialog; the request below is still sent on each tap.
                    if (DialogManager.isNull()) {
                        MyOnCancelListener cancelListener = new MyOnCancelListener() {
                            @Override
                            public void cancel() {
                                if (sendGet != null) {
                                    sendGet.cancel();
                                    sendGet = null;
                                }
                            }
                        };
                        LoadingViewDialog loadingViewDialog = new LoadingViewDialog(AddDYActivity.this, "请稍等...", cancelListener);
                        DialogManager.show(loadingViewDialog);
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    // AddNotesActivity.Result is reused as the reply type; only its result field
                    // is inspected.
                    sendGet = httpUtils.sendGet(AddDYActivity.this, getUrl(biji_text), AddNotesActivity.Result.class, httpUtils.new HttpCallBack() {
                        @Override
                        public void LoadSuccess(Object t) {
                            // Both a null reply and any result other than "success" take this
                            // branch, which dismisses the dialog and clears the handle without
                            // closing the activity.
                            if (t == null || !"success".equals(((AddNotesActivity.Result) t).result)) {
                                // not saved: the question stays on screen
                                Toast.makeText(AddDYActivity.this, "添加失败", 3000).show();
                                DialogManager.dismiss();
                                sendGet = null;
                                return;
                            }
                            Toast.makeText(AddDYActivity.this,"添加成功",3000).show();
                            DialogManager.dismiss();
                            sendGet = null;
                            // setResult is called before finish so the code reaches the calling
                            // activity.
                            setResult(RESULT_CODE);
                            finish();
                        }

                        @Override
                        public void LoadError() {
                            super.LoadError();
                            DialogManager.dismiss();
                            sendGet = null;
                        }
                    });
                }
            }
        });

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_dayi_layout);
        ViewUtils.inject(this);

    }

    @Override
    public void initData() {
        // Captured into the URL at submit time; if the extra is absent, string concatenation
        // inserts the text null.
        kc_id = getIntent().getStringExtra("kc_id");
    }

    /**
     * Fetches the current user on every call and stores it in userBean before reading username.
     * Only the note is encoded; Acode, uid and kc_id are inserted unchanged.
     */
    protected String getUrl(String note) {
        userBean = UserInfoUtil.getUser();
        String url = "http://api.platform.example/getval_utf8?Action=saveMyQuestion&Acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&kc_id="+kc_id+"&question=" + encodeParam(note);
        return url;
    }

    /**
     * UTF-8 is a charset every JVM must support, so the checked exception is rethrown unchecked
     * rather than pushed onto callers. For example, "a b" becomes "a+b".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
