/*
 * Two-level contents list for one kc_id: each IndexItem holds title_1, zhang_id and a list of
 * IndexItem1 entries.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 本书目录信息实体类
 */
public class DushuMuluBean {
	
	public String kc_id; 
	public String kc_name;
	public String kc_moeny;
	
	public List<IndexItem> index_1;
	
	public static class IndexItem{
		
		public String title_1;
		public String zhang_id;
		public List<IndexItem1> index_2;
		
	}
		
	public static class IndexItem1{
		
		/**
		 * Both flags default to false and are not part of toString.
		 */
		public boolean isSelected;
		public boolean isDownload;
		
		public String b_id;
		public String title_2;

		@Override
		public String toString() {
			// Prints only b_id and title_2.
			return "IndexItem1 [b_id=" + b_id + ", title_2=" + title_2 + "]";
		}
		
	}

}
