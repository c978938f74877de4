/*
 * Wraps a list of course summaries, each with an int notescounts.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 我的笔记列表
 */
public class MyNotes {

	public List<NotesItem> courselist;
	
	public static class NotesItem {
		
		public String kc_id;
		public String title;
		public String img;
		public String info;
		public int notescounts;
		
	}
}
