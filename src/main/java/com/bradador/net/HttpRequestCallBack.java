/*
 * Receives the stages of one request from HttpAPI: start and progress, then either success with
 * the parsed object or failure with an ErrorMsgBean. It also tells whether the shared error dialog
 * should be shown.
 */
package com.bradador.net;

public interface HttpRequestCallBack {
	/**
	 * 开始调用
	 */
	public void onStartCallBack();

	/**
	 * 转换进度
	 * @param total 总进度
	 * @param current 当前进度
	 * @param isUploading 是否在进行上传
	 */
	public void onLoadingCallBack(long total, long current, boolean isUploading);

	/**
	 * 调用失败
	 * @param errorMsgBean 错误bean
	 */
	public void onFailureCallBack(ErrorMsgBean errorMsgBean);
	/**
	 * 调用成功
	 * @param result 结果对象
	 */
	public void onSuccessCallBack(Object result);
	/**
	 * 是否需要显示统一的错误提示框，默认true
	 * @return
	 */
	public boolean isLoadErrorDialog();
}
