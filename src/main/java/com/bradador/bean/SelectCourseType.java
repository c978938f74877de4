/*
 * Extends BaseBean, so it can be passed through BaseActivity's bean-carrying helpers. It holds
 * kc_types and a list of categories, each an id and a name.
 */
package com.bradador.bean;

import com.bradador.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 选择课程的类别
 */
public class SelectCourseType extends BaseBean {

	public int kc_types;
	
	public List<CourseCatogry> t_list;
	
	
	@Override
	public String toString() {
		// t_list prints through CourseCatogry's inherited Object toString.
		return "SelectCourseType [kc_types=" + kc_types + ", t_list="
				+ t_list + "]";
	}



	public static class CourseCatogry  implements Serializable{
		public int id;
		public String name;
		
	}
}
