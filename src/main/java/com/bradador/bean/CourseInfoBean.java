/*
 * Course details with its file list; files is a non-static inner class.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 课程信息实体类
 */
public class CourseInfoBean {
	
	public int kc_id;
	public String kc_title;
	public String kc_info;
	public String kc_money;
	public	String teacher_id;
	
	public List<CourseFile> files;
	
	/**
	 * A non-static inner class, so creating one needs an enclosing CourseInfoBean instance.
	 */
	public class CourseFile{
		public String files_id;
		public String orderid;
		public String files_url;
		public String files_title;
		public String size;
		public String shiting;
		
		//是否选中
		public boolean isSelected;
		
		//是否已下载
		public boolean isDownload;
	}
}
