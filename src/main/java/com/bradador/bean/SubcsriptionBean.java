/*
 * Wraps a list of Serializable items, each holding content, a reply, times and hot.
 */
package com.bradador.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 在线提问列表信息实体类
 */
public class SubcsriptionBean {

	public List<SubcsriptionItem> subList;
	
	
	public static class SubcsriptionItem implements Serializable{
		
		public String id;
		public String title;
		public String content;
		public String hfcontent;
		public String addtime;
		public String hot;
		public String hftime;
		
	}
	
}
