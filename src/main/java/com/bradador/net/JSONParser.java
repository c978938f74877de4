/*
 * Turns a response string into an object of the Type given to the constructor, using Gson.
 * checkResponse first screens the string for a server error object. Every outcome reaches the
 * HttpRequestCallBack as either a success or a failure.
 */
package com.bradador.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * gson之以String的Json数据解析为具体实体类bean为范例
 * 
 */
public class JSONParser {

	/**
	 * gson获取的java实体类
	 */
	private Object obj;
	/**
	 * json解析时，需要解析的类
	 */
	@SuppressWarnings("rawtypes")
	private Type cls;

	@SuppressWarnings("rawtypes")
	public JSONParser(Type cls) {
		this.cls = cls;
	}

	/**
	 * json过程转化
	 * @param paramString json转换前数据
	 * @param httpRequestCallback 回调方法
	 */
	public void parseJSON(String paramString, HttpRequestCallBack httpRequestCallback) {
		ErrorMsgBean errorMsgBean = new ErrorMsgBean();
		if (checkResponse(paramString, httpRequestCallback)) {
			Gson gson = new Gson();
			try {
				// The result is kept in obj, so the parser holds the last object it parsed. Any
				// Gson exception becomes a failure with what = 2 and the exception text appended.
				obj = (gson.fromJson(paramString, cls));
				httpRequestCallback.onSuccessCallBack(obj);
			} catch (Exception e) {
				errorMsgBean.what = 2;
				errorMsgBean.errorMessage = "json解析错误"+e.toString();
				httpRequestCallback.onFailureCallBack(errorMsgBean);
			}
		}
	}

	/**
	 * 检查返回数据的正确性，避免JSON解析失败问题
	 * @param paramsString json解析源数据
	 * @param httpRequestCallback 回调方法
	 * @return
	 */
	public boolean checkResponse(String paramsString, HttpRequestCallBack httpRequestCallback) {
		boolean resultFlag = false;
		ErrorMsgBean errorMsgBean = new ErrorMsgBean();
		// A response gets through only when an exception is thrown. Text that is not a JSON
		// object, or an object without errorCode, makes getString throw, which sets true. An
		// object that has errorCode is reported as a failure whatever its value, so
		// {"errorCode":0} is also rejected.
		if (paramsString != null) {
			try {
				JSONObject jsonObj = new JSONObject(paramsString);
				if (jsonObj.getString("errorCode") != null) {
					errorMsgBean.what = 2;
					errorMsgBean.erorCode = jsonObj.getInt("errorCode");
					errorMsgBean.errorMessage = jsonObj.getString("errorMessage");
					httpRequestCallback.onFailureCallBack(errorMsgBean);
					resultFlag = false;
				}
			} catch (Exception e) {
				// 如果有空数据返回的情况也会捕获到从而继续往下执行，这里须填写真正返回结果需要判断的字段,我这给出的是errorCode字段
				resultFlag = true;
			}
		}else {
			errorMsgBean.what = 2;
			errorMsgBean.errorMessage = "服务端返回数据为Null";
			httpRequestCallback.onFailureCallBack(errorMsgBean);
			resultFlag = false;
		}
		return resultFlag;
	}
}
