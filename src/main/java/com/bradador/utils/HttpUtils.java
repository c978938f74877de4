/*
 * Wraps HttpAPI for GET requests. sendGet builds a request with a JSONParser for the target class
 * and passes a parsed success to the caller's HttpCallBack. On failure it keeps the error message
 * and calls LoadError, which by default closes any dialog and shows LoadingErrorDialog with that
 * message. HttpCallBack is an inner class made as httpUtils.new HttpCallBack(), so it reads the
 * context and errorMessage of the HttpUtils that made it.
 */
package com.bradador.utils;

import android.content.Context;

import com.lidroid.xutils.http.HttpHandler;
import com.bradador.dialog.LoadingErrorDialog;
import com.bradador.manager.DialogManager;
import com.bradador.net.ErrorMsgBean;
import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestAbstractCallBack;
import com.bradador.net.HttpRequestVo;
import com.bradador.net.JSONParser;

/**
 * GET请求并把返回的JSON解析成指定的bean，建立在net.HttpAPI之上。
 */
public class HttpUtils {

	/**
	 * Set by sendGet so LoadError has a context for the error dialog; an instance reused for
	 * several calls keeps the last one.
	 */
	private Context context;
	/**
	 * 最近一次失败的提示信息
	 */
	private String errorMessage;

	/**
	 * @param cls JSON解析成的类
	 * @return 请求句柄，没有网络时为null
	 */
	public HttpHandler<String> sendGet(Context context, String url,
			Class<?> cls, final HttpCallBack callBack) {
		this.context = context;
		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = context;
		requestVo.requestUrl = url;
		requestVo.requestMethod = HttpAPI.METHOD_GET;
		requestVo.parser = new JSONParser(cls);
		return HttpAPI.getInstance(context).doHttpRequest(requestVo,
				new HttpRequestAbstractCallBack(context) {
					@Override
					public void onSuccessCallBack(Object result) {
						callBack.LoadSuccess(result);
					}

					@Override
					public void onFailureCallBack(ErrorMsgBean errorMsgBean) {
						// 错误提示由HttpCallBack.LoadError显示
						errorMessage = errorMsgBean.errorMessage;
						// errorMessage is set before this call, so the dialog shows this failure's
						// text.
						callBack.LoadError();
					}
				});
	}

	public abstract class HttpCallBack {

		public abstract void LoadSuccess(Object data);

		/**
		 * 请求失败：关闭加载对话框，需要时显示错误对话框
		 */
		public void LoadError() {
			// Runs whether or not the error dialog follows, so a loading dialog is always closed.
			DialogManager.dismiss();
			if (isLoadErrorDialog()) {
				LoadingErrorDialog loadingErrorDialog = new LoadingErrorDialog(
						context, false, false, errorMessage);
				DialogManager.show(loadingErrorDialog);
			}
		}

		/**
		 * 是否显示统一的错误提示框，默认true
		 */
		public boolean isLoadErrorDialog() {
			// Override to return false to only close dialogs on failure without showing the error
			// box.
			return true;
		}
	}
}
