/*
 * Holds appid, partnerid and notify_url strings; toString prints all three.
 */
package com.bradador.bean;

public class WeixinBean {
	
	
public String appid ;
public String partnerid ;
public String notify_url;

@Override
public String toString() {
	return "WeixinBean [appid=" + appid + ", partnerid=" + partnerid
			+ ", notify_url=" + notify_url + "]";
}

}
