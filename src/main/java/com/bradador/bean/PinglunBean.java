/*
 * Paged comment list; both the outer class and its items implement Serializable.
 */
package com.bradador.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点评、评论
 */
public class PinglunBean implements Serializable{
	 
    public int page_all;
	public int page_now;
	
	public List<PinglunItem> pllist;
	
	public static class PinglunItem implements Serializable{
		
		public String nickname;
		public String userimg;
		public String pc_content;
		public String pl_time;
		
	}
}
