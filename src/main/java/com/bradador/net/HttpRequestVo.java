package com.bradador.net;

import android.content.Context;

import java.util.HashMap;

/**
 * 请求参数bean
 */
public class HttpRequestVo {
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * 请求url
	 */
	public String requestUrl;
	/**
	 * 请求参数
	 */
	public HashMap<String, String> requestDataMap;
	/**
	 * 请求方式
	 */
	public Integer requestMethod = HttpAPI.METHOD_GET;
	/**
	 * JSON解析工具
	 */
	public JSONParser parser;
}
