/*
 * Plain public-field holder for one course record; it has no behaviour.
 */
package com.bradador.bean;

public class ArticleBean {
	
	public  String kc_id;
	public  String kc_title;
	public  String kc_info;
	public  String kc_content;
	public  String kc_img;
	public  String kc_money;
	public int hot;
	public  String teacher;
	public  String teacher_id;

}
