/*
 * Paged list of ZtItem entries; both the list class and its items extend BaseBean.
 */
package com.bradador.bean;

import com.bradador.base.BaseBean;

import java.util.List;

/**
 * 专题实体	bean
 */
public class ZtBean extends BaseBean {

	public int page_now;
	public int page_all;
	
	public List<ZtItem> list;
	
	
	public static class ZtItem extends BaseBean{
		public String ztid;
		public String imgURL;
	}
	
}
