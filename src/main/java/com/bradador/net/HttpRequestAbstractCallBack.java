/*
 * Base HttpRequestCallBack whose start, progress and success handlers do nothing. Its failure
 * handler shows a LoadingErrorDialog with the error message, unless a subclass overrides
 * isLoadErrorDialog to return false.
 */
package com.bradador.net;

import android.content.Context;

import com.bradador.dialog.LoadingErrorDialog;
import com.bradador.manager.DialogManager;

public abstract class HttpRequestAbstractCallBack implements HttpRequestCallBack {

	public HttpRequestAbstractCallBack(Context context) {
		this.context = context;
	}

	private Context context;

	@Override
	public void onStartCallBack() {

	}

	@Override
	public void onLoadingCallBack(long total, long current, boolean isUploading) {

	}

	@Override
	public void onSuccessCallBack(Object result) {

	}

	@Override
	public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
		// Any dialog DialogManager is showing is dismissed first, and the new one is shown only if
		// DialogManager then reports none.
		if (isLoadErrorDialog()) {
			DialogManager.dismiss();
			if (DialogManager.isNull()) {
				LoadingErrorDialog loadingErrorDialog = new LoadingErrorDialog(context, false, false, errorMsgBean.errorMessage);
				DialogManager.show(loadingErrorDialog);
			}
		}
	}

	@Override
	public boolean isLoadErrorDialog() {
		return true;
	}
}
