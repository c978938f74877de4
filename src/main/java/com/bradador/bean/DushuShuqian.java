/*
 * Holds a kc_id with its bookmark entries, each a title, aid, addtime and page_i.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 书签信息实体类
 */
public class DushuShuqian {
	
	
	public long kc_id; 
	
	public List<ShuqianItem> Bookmark;
	
	public static class ShuqianItem{
		
		public String title;
		public String aid;
		public String addtime;
		public String page_i;
		
	}

}
