/*
 * Extends BaseBean, so it is Serializable and can be passed through BaseActivity's bean-carrying
 * helpers.
 */
package com.bradador.bean;

import com.bradador.base.BaseBean;

public class ResultUserBean extends BaseBean{
	
	public String Email;
	public String Nicename;
	public String Address;
	public String Sex;
	public String Mobile;

}
