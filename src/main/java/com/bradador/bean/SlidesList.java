/*
 * Wraps a list of slides, each with picture, title and type strings.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 幻灯片内容
 */
public class SlidesList {
	
	
	public List<Slides> Slides;
	
	public class Slides{
		public String picURL;
		public String pic;
		public String title;
		public String pictype;
		
	}

}
