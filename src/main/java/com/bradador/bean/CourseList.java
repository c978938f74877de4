/*
 * Wraps a list of course summaries built from plain public fields.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 课程列表信息实体类
 */
public class CourseList {
	
	
	public List<Course> Course;
	
	public class Course{
		
		public String kc_id;
		public String title;
		public String img;
		public String info;
		public String kc_money;
		
	}

}
