/*
 * Lets the user write a note and submit it with a GET request, either as a new note or as an edit
 * of text passed in. initData reads kc_id, page_i, aid and an optional content from the launching
 * intent. Non-empty content switches the title to edit mode and prefills the editor. On submit,
 * getUrl builds the query from those extras plus the current user, a loading dialog is shown, and
 * the callback reports the outcome. On a "success" result it returns RESULT_CODE to the caller and
 * finishes. sendGet is shared by the submit path and the dialog's cancel listener, so either side
 * can drop the pending request.
 */
package com.bradador;

import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddNotesActivity extends BaseActivity {

	/**
	 * Set only after the server answers "success", so the launching screen can tell a saved note
	 * from a plain back press.
	 */
	public static final int RESULT_CODE=1;
	@ViewInject(R.id.content_ed)
	private EditText content_ed;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.sub_tv)
	private TextView sub_tv;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	
	private String kc_id;
	private String page_i;
	private String aid;
	private UserBean userBean;
	private String content;

	/**
	 * Handle of the in-flight request. It is null when nothing is pending, because every callback
	 * path and the cancel listener reset it.
	 */
	private HttpHandler<String> sendGet;
	
	public void initViews() {
		back_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		sub_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//提交请求
				final String biji_text = content_ed.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected here before any request is
				// made.
				if(TextUtils.isEmpty(biji_text)){
					Toast.makeText(AddNotesActivity.this, "请输入内容", 3*1000).show();
				}else{
					// A loading dialog opens only when none is showing, so a second tap does not
					// stack dialogs; the request is still sent either way.
					if(DialogManager.isNull()){
						DialogManager.show(new LoadingViewDialog(AddNotesActivity.this, "请稍等...", new MyOnCancelListener() {
							@Override
							public void cancel() {
								if(sendGet!=null){
									sendGet.cancel();
									sendGet = null;
								}
							}
						}));
					}
					HttpUtils utils = new HttpUtils();
					
					sendGet = utils.sendGet(AddNotesActivity.this, getUrl(biji_text), Result.class, utils.new HttpCallBack(){

						@Override
						public void LoadSuccess(Object object) {
							Result rs = (Result) object;
							if("success".equals(rs.result)){
								// The toast wording depends on whether the screen was opened with
								// existing content, not on anything the server returned.
								if(!TextUtils.isEmpty(content)){
									Toast.makeText(AddNotesActivity.this, "更改成功", 3*1000).show();
								}else{
									Toast.makeText(AddNotesActivity.this, "添加成功", 3*1000).show();
								}
								DialogManager.dismiss();
								sendGet = null;
								setResult(RESULT_CODE);
								finish();
							}else{
								Toast.makeText(AddNotesActivity.this, "提交失败", 3*1000).show();
								DialogManager.dismiss();
								sendGet = null;
							}
						}

						@Override
						public void LoadError() {
							// The error path dismisses the dialog and forgets the handle but keeps
							// the screen open, so the user can submit again.
							super.LoadError();
							DialogManager.dismiss();
							sendGet = null;
						}
						
					});
				}
			}
		});
		
	}

	/**
	 * Refreshes userBean from UserInfoUtil on every call. kc_id, aid and page_i are appended
	 * exactly as received from the intent; only the note text is URL-encoded.
	 */
	protected String getUrl(String note) {
		userBean = UserInfoUtil.getUser();
		String url = "http://api.platform.example/getval_utf8"+"?Action=addNotes&Acode="+CommonUtil.getUserAcode(userBean)+
				"&uid="+userBean.username+"&kc_id="+kc_id+"&aid="+aid+"&page_i="+page_i+"&note="+encodeParam(note);
		return url;
	}

	/**
	 * Form-encodes as UTF-8, so a space becomes "+" and "a&b" becomes "a%26b". The catch returns
	 * the raw text, but Java guarantees UTF-8 support, so that branch is not reached.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_biji_layout);
		// The @ViewInject fields stay null until this call binds them to the layout just set.
		ViewUtils.inject(this);	
	}

	@Override
	public void initData() {
		
		Intent intent = getIntent();
		kc_id = intent.getStringExtra("kc_id");
		page_i = intent.getStringExtra("page_i");
		aid = intent.getStringExtra("aid");
		// content is null when the caller passes no text, which TextUtils.isEmpty treats the same
		// as an empty string.
		content = intent.getStringExtra("content");
		
		if(!TextUtils.isEmpty(content)){
			title_tv.setText("更改笔记");
			content_ed.setText(content);
		}else{
			title_tv.setText("添加笔记");
		}
	}
	
	/**
	 * Shape the JSON reply is parsed into. Only result is read, and only the exact string
	 * "success" counts as saved.
	 */
	class Result{
		public String result;
	}

}
