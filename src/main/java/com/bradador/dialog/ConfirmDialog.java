/*
 * Asks the user to confirm deleting the note with id nid in course kc_id. On OK the dialog closes,
 * a loading dialog with a cancel hook appears and a GET is sent through HttpUtils. A success
 * result tells the host activity, MyNotesActivity or DushuYueduActivity, to reload. The request
 * handle is kept in sendGet so the loading dialog's cancel can abort it.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuYueduActivity;
import com.bradador.MyNotesActivity;
import com.bradador.R;
import com.bradador.bean.UserBean;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

public class ConfirmDialog extends CustomDialog {

	@ViewInject(R.id.ok)
	private Button okButton;
	@ViewInject(R.id.cancel)
	private Button cancelButton;
	
	private UserBean userBean;
	
	private int nid ;
	private String kc_idString;
	
	public ConfirmDialog(Context context,int nid,String kc_id) {
		super(context,false,false);
		this.nid = nid;
		this.kc_idString = kc_id;
		// The user is read once at construction; getUrl later uses its username and Acode.
		this.userBean = UserInfoUtil.getUser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Dismiss first so that the DialogManager.isNull check in delete can pass and show the
			// loading dialog.
			DialogManager.dismiss();
			delete();
			break;
		case R.id.cancel:
			DialogManager.dismiss();
			break;
		default:
			break;
		}
		
	}

	private void delete() {
		// A loading dialog is shown only when DialogManager reports that none is present.
		if(DialogManager.isNull()){
			MyOnCancelListener listener = new MyOnCancelListener() {
				@Override
				public void cancel() {
					DialogManager.dismiss();
					// Cancel aborts the pending request and clears the handle; null means nothing
					// is in flight.
					if(sendGet!=null){
						sendGet.cancel();
						sendGet=null;
					}
					
				}
			};
			LoadingViewDialog loadingViewDialog=new LoadingViewDialog(context, "删除中...", listener);
			DialogManager.show(loadingViewDialog);
		}
		HttpUtils httpUtils = new HttpUtils();
		sendGet = httpUtils.sendGet(context, getUrl(), ResultBean.class, httpUtils.new HttpCallBack(){
			@Override
			public void LoadSuccess(Object obj) {
				ResultBean rb = (ResultBean) obj;
				// Only a "success" result closes the loading dialog. Other results leave it on
				// screen until the user cancels.
				if (rb.result.equals("success")) {
					DialogManager.dismiss();
					if(rb.result.equals("success")){
						// Hosts other than these two activities get no refresh.
						if (context instanceof MyNotesActivity) {	
							((MyNotesActivity) context).loadAgain();
						}else if(context instanceof DushuYueduActivity){
							((DushuYueduActivity) context).loadBiji();
						}
					}
				}
				
			}
			@Override
			public void LoadError() {
				super.LoadError();
				// An error also closes the loading dialog, so it never stays up after a failed
				// request.
				DialogManager.dismiss();
			}
		});
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.confirm_dialog, null);
	}

	@Override
	public void initData() {
		ViewUtils.inject(this, view);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	HttpHandler<String> sendGet;
	
	/**
	 * Parameters are appended in the order Acode, uid, nid, kc_id, each as its plain string form.
	 */
	private String getUrl(){
		StringBuilder builder=new StringBuilder();
		builder.append("http://api.courses.example/getval_utf8?Action=delNote");
		builder.append("&Acode="+CommonUtil.getUserAcode(userBean));
		builder.append("&uid="+userBean.username);
		builder.append("&nid="+nid);
		builder.append("&kc_id="+kc_idString);
		return builder.toString();
	}
	
	/**
	 * Shape of the parsed response; only result is read.
	 */
	class ResultBean{
		String result;
	}
}
