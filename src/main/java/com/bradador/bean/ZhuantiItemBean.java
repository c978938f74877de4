/*
 * Paged course list with a header image url and a ZTtitle string.
 */
package com.bradador.bean;

import java.util.List;

public class ZhuantiItemBean {
	
	public int page_all;
	public int page_now;
	public List<CourseItem> Course;
	public String imgURL;
	public String ZTtitle;
	
	public static class CourseItem{
		
		public int kc_id;
		public String title;
		public String img;
		public String info;
		public String money;
		public int keshi;
		public int hot;
		
	}
	
}
