/*
 * App-wide constants; both screen size fields start at -1.
 */
package com.bradador.video.utils;

public class Constant {
	public static final String WEB_ROOT = "http://www.baidu.com";
	
	/** 屏幕高度 */
	public static int SCREEN_HEIGHT = -1;
	/** 屏幕宽度 */
	public static int SCREEN_WIDTH = -1;
	

}
