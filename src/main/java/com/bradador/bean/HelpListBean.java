/*
 * Wraps a list of help entries, each an id and a title.
 */
package com.bradador.bean;

import java.util.List;

/**
 * 帮助列表
 */
public class HelpListBean {
	
	public List<HelpBean> list;
	
	public class HelpBean{
		
	    public String id;
	    public String title;

	}

}
