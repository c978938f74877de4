/*
 * Course fields with a file list that reuses CourseInfoBean.CourseFile.
 */
package com.bradador.bean;

import java.util.List;

public class VoiceBean  {
	
	public  String kc_id;
	public  String kc_title;
	public  String kc_info;
	public  String kc_img;
	public  String kc_money;
	public	String teacher_id;
	public int keshi;
	public int hot;
	public List<CourseInfoBean.CourseFile> files;
	
}
