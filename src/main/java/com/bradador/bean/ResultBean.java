/*
 * Holds a single result string returned after a submission.
 */
package com.bradador.bean;

/**
 * 数据实体类，提交后返回结果
 */
public class ResultBean {
	public String result;
}
