/*
 * Serializable holder for error, result and Mycode strings, which toString prints in that order.
 */
package com.bradador.bean;

import java.io.Serializable;

/**
 * 注册后根据接口返回数据封装的实体类
 */
public class RegistBean implements Serializable{
	
	public String error;
	public String result;
	public String Mycode;
	@Override
	public String toString() {
		return "RegistBean [error=" + error + ", result=" + result
				+ ", Mycode=" + Mycode + "]";
	}

}
