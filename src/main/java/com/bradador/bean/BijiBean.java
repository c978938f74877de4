/*
 * Holds a kc_id with its list of note entries, each a plain BjiiItem.
 */
package com.bradador.bean;

import java.util.List;

public class BijiBean {
	
	public long kc_id;
	
	public List<BjiiItem> noteslist;
	
	public static class BjiiItem	{
		
		public int nid;
		public int aid;
		public String title;
		public String notes;
		public String addtime;
		public String page_i;

	}

}
