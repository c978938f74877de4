/*
 * Carries a request failure to callbacks: what is 1 for no network and 2, the default, for
 * anything else, together with a message and the server error code.
 */
package com.bradador.net;

/**
 *网络请求返回结果bean
 * 
 */
public class ErrorMsgBean {
	/**
	 * 1、没有可用的网络，提示信息在字段errorMessage
	 * 2、服务器连接失败、服务端返回错误或数据为Null、JSON解析错误，提示信息在字段errorMessage
	 */
	public Integer what = 2;
	public String errorMessage;
	public int erorCode;

	@Override
	public String toString() {
		return "ErrorMsgBean [what=" + what + ", errorMessage=" + errorMessage
				+ ", erorCode=" + erorCode + "]";
	}

}
