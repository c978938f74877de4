/*
 * Holds kc_types with a list of items that pair course fields with a question and its reply.
 */
package com.bradador.bean;

import java.util.List;

public class DayiBean {
	
	public int kc_types;
	
	
	public List<DayiItem> list;
	
	
	public static class DayiItem{
		
		public String kc_id;
		public String kc_name;
		public  String img;
		public  String money;
		public  String info;
		public  String question;
		public  String question_time;
		public  String replay;
		public  String replaytime;
		
		
	}

}
