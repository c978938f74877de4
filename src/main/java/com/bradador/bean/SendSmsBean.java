/*
 * Holds the codes string returned after sending an SMS.
 */
package com.bradador.bean;

/**
 * 发送短信后根据接口返回数据封装的实体类
 */
public class SendSmsBean {

	public String codes;

	@Override
	public String toString() {
		return "SendSmsBean [codes=" + codes + "]";
	}

}
