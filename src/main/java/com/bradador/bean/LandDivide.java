/*
 * Read-only code and name pair for one region, built from the two columns queryAddress selects.
 */
package com.bradador.bean;

/**
 * 行政区划的一行（编码与名称），由 LandDivideDB 查询得到。
 */
public class LandDivide {

	private String code;
	private String name;

	public LandDivide(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
