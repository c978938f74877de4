/*
 * Paged list of collected courses: page_all and page_now with the items for that page.
 */
package com.bradador.bean;

import java.io.Serializable;
import java.util.List;

public class CollectBean {
	
	public int page_all;
	public int page_now;
	
	
	public List<CourseItem> Course;
	
	
	/**
	 * Serializable so that a single item can travel in an Intent Bundle.
	 */
	public static class CourseItem implements Serializable {
		
		public String kc_id;
		public String title;
		public String img;
		public String info;
		public String money;
		public String keshi;
		public String hot;
		
	}
}
