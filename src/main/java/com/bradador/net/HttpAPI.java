/*
 * Sends the app's HTTP requests through one shared xUtils HttpUtils held by a lazily created
 * singleton. doHttpRequest reads the url, method, parameters and parser from an HttpRequestVo and
 * checks the network first. It builds query or form parameters with the private helpers and
 * forwards xUtils events to an HttpRequestCallBack. A successful body goes to the JSONParser,
 * which chooses between onSuccessCallBack and onFailureCallBack. A missing network and transport
 * failures are turned into ErrorMsgBean failures here.
 */
package com.bradador.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * 通讯类。
 */
public class HttpAPI {
	protected static final String TAG = "HttpAPI";

	private static final boolean USESSL = false;

	private static HttpAPI httpUtil;

	public static final Integer METHOD_GET = 0;

	public static final Integer METHOD_POST = 1;

	private final HttpUtils http;

	private HttpAPI() {
		http = new HttpUtils();
	}

	public static String getScheme() {
		return "http://";
	}

	/**
	 * 获取类的实例。
	 * 
	 * @param context
	 * @return
	 */
	public static HttpAPI getInstance(Context context) {
		if (httpUtil == null) {
			httpUtil = new HttpAPI();
		}
		return httpUtil;
	}

	/**
	 * Builds a raw body of key=value pairs joined by &, in the map's iteration order, with no
	 * URL-encoding of values. For a=1 and b=2 this gives a=1&b=2 once the trailing & is removed. A
	 * null or empty map yields params with no body.
	 */
	private RequestParams assemblyPostRequestBodyGetParams(
			Map<String, String> paramsMap) {
		RequestParams params = new RequestParams();
		if (paramsMap != null && !paramsMap.isEmpty()) {
			StringBuffer str = new StringBuffer();
			Set<String> key = paramsMap.keySet();
			for (String keylist : key) {
				str.append(keylist);
				str.append("=");
				str.append(paramsMap.get(keylist));
				str.append("&");
			}
			str.deleteCharAt(str.length() - 1);
			StringEntity entityResult = null;
			try {
				entityResult = new StringEntity(str.toString(), "utf-8");
				params.setBodyEntity(entityResult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	/**
	 * POST请求体，将MAP转化为JSON
	 * 
	 * @param paramsMap
	 *            参数
	 * @return
	 */
	private RequestParams assemblyPostRequestBodyParams(
			Map<String, String> paramsMap) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json;charset=gbk");
		if (paramsMap != null && !paramsMap.isEmpty()) {
			String jsonstring = JSON
					.toJSONString(paramsMap);
			StringEntity entityResult = null;
			try {
				entityResult = new StringEntity(jsonstring, "utf-8");
				params.setBodyEntity(entityResult);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		return params;
	}

	/**
	 * POST请求体，将字符串作为请求体
	 * 
	 * @param str
	 *            请求体内容
	 * @return
	 */
	private RequestParams assemblyPostRequestBodyStr(String str) {
		RequestParams params = new RequestParams();
		// A null string leaves the body unset.
		if (str != null) {
			StringEntity entityResult = null;
			try {
				entityResult = new StringEntity(str, "utf-8");
				params.setBodyEntity(entityResult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	/**
	 * POST请求，将MAP转化为Body
	 * 
	 * @param paramsMap
	 *            参数
	 * @return
	 */
	private RequestParams assemblyPostRequestParams(Map<String, String> paramsMap) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		if (paramsMap != null && !paramsMap.isEmpty()) {
			Set<Entry<String, String>> property = paramsMap.entrySet();
			for (Entry<String, String> entry : property) {
				// A null value is sent as an empty string, so the field is still present.
				params.addBodyParameter(entry.getKey(), entry.getValue() == null ? ""
						: entry.getValue());
			}
		}
		return params;
	}

	/**
	 * GET请求，将MAP转化为查询参数
	 * 
	 * @param paramsMap
	 *            参数
	 * @return
	 */
	private RequestParams addQueryStringParameter(Map<String, String> paramsMap) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json;charset=utf-8");
		if (paramsMap != null && !paramsMap.isEmpty()) {
			Set<Entry<String, String>> property = paramsMap.entrySet();
			for (Entry<String, String> entry : property) {
				// Appends each entry to the URL query, with null values sent as empty strings.
				params.addQueryStringParameter(entry.getKey(), entry.getValue() == null ? ""
						: entry.getValue());
			}
		}
		return params;
	}

	/**
	 * 用户输入的文字放入请求地址前编码(UTF-8)
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Rethrows as unchecked, since every JVM must support UTF-8.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 通用HTTP请求，HttpRequestVo
	 * 
	 * @param requestVo
	 *            请求参数bean
	 * @return
	 */
	public HttpHandler<String> doHttpRequest(final HttpRequestVo requestVo,
			final HttpRequestCallBack httpRequestCallback) {
		HttpHandler<String> getHandler = null;
		// Sets the cache expiry of 10000 on the shared HttpUtils again before every send.
		http.configCurrentHttpCacheExpiry(10000);
		Debug.d(requestVo.requestUrl);
		// A nonzero result from isNetworkAvailable counts as connected.
		boolean netWorkFlag = CommonUtil
				.isNetworkAvailable(requestVo.context) != 0;
		if (netWorkFlag) {
			// Method and parameter style go together: GET sends the map as query parameters, and
			// any other value means POST with form fields.
			getHandler = http.send(requestVo.requestMethod == HttpAPI.METHOD_GET ? HttpRequest.HttpMethod.GET
					: HttpRequest.HttpMethod.POST,
					requestVo.requestUrl,
					requestVo.requestMethod == HttpAPI.METHOD_GET ? addQueryStringParameter(requestVo.requestDataMap)
							: assemblyPostRequestParams(requestVo.requestDataMap),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							httpRequestCallback.onStartCallBack();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							httpRequestCallback.onLoadingCallBack(total, current,
									isUploading);
						}

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
							// The xUtils message is only logged; callers always receive the same
							// fixed message with what = 2.
							Debug.d(TAG, "get请求返回的结果是" + "---error:" + msg);
							ErrorMsgBean errorMsgBean = new ErrorMsgBean();
							errorMsgBean.what = 2;
							errorMsgBean.errorMessage = "服务器连接失败,请重试！";
							httpRequestCallback.onFailureCallBack(errorMsgBean);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String resultStr = info.result;
							Debug.d(TAG, "get请求返回的结果是:" + resultStr);

							// Without a parser, a successful response triggers neither
							// onSuccessCallBack nor onFailureCallBack.
							if (requestVo.parser != null) {
								requestVo.parser.parseJSON(resultStr,
										httpRequestCallback);
							}
						}

					});
		} else {
			ErrorMsgBean errorMsgBean = new ErrorMsgBean();
			errorMsgBean.what = 1;
			errorMsgBean.errorMessage = "没有可用的网络，请连接网络!";
			httpRequestCallback.onFailureCallBack(errorMsgBean);
		}

		return getHandler;
	}
}
