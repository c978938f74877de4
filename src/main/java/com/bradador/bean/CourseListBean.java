/*
 * Paged course list: page_all, page_now and the items for the current page.
 */
package com.bradador.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表信息实体类
 */
public class CourseListBean {
	
	public int page_all;
	public int page_now;
	
	public List<CourseItem> Course;
	
	/**
	 * Serializable, and it has only the five-argument constructor; keshi, hot and teacher keep 0
	 * or null unless they are set afterwards.
	 */
	public static class CourseItem implements Serializable{
		public int kc_id;
		public String title;
		public String img;
		public String info;
		public String money;
		public int keshi;
		public int hot;
		public String teacher;
		
		public CourseItem(int kc_id,String title,String img,String info,String money){
			this.kc_id=kc_id;
			this.title=title;
			this.img=img;
			this.info=info;
			this.money=money;
		}
		
	}

}
