/*
 * Paged search result: kc_types, page counts and a list of static Course items.
 */
package com.bradador.bean;

import java.util.List;

/*
 *  搜索列表实体类
 */
public class SearchBean {
	
	public int kc_types;
	public int page_all;
	public int page_now;
	
	public List<Course> courseList;
	
	public static class Course{
		public int keshi;
		public String teacher;
		public String kc_id;
		public String title;
		public String img;
		public String info;
		public String money;
		public int hot;

	}

}
