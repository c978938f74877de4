/*
 * Holds kc_types with a list of course summaries in static SameCourseItem entries.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 推荐课程信息实体类
 */
public class TuijianBean {
	
	public int kc_types;
	public List<SameCourseItem> sameCourse;

	public static class SameCourseItem {

		public int kc_id;
		public String title;
		public String img;
		public String info;
		public String money;
		public int keshi;
		public String hot;
		public String teacher;

	}
}
