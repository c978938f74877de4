/*
 * Thin wrapper that sends a prepared request through the HttpAPI singleton for the context it was
 * built with. The caller fills requestVo and gets the result through callBack.
 */
package com.bradador.service;

import android.content.Context;

import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestCallBack;
import com.bradador.net.HttpRequestVo;

/**
 * 首页数据请求
 */
public class HomeService {
	private Context context;

	public HomeService(Context context) {
		this.context = context;
	}

	/**
	 * 轮播图
	 */
	public void getSlides(HttpRequestVo requestVo, HttpRequestCallBack callBack) {
		HttpAPI.getInstance(context).doHttpRequest(requestVo, callBack);
	}
}
