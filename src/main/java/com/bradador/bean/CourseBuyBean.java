/*
 * Plain holder for three string values returned for a course purchase.
 */
package com.bradador.bean;

public class CourseBuyBean {
	
	public String jifen;
	public String xuebi;
	public String money_1;

}
