/*
 * Serializable holder for user profile fields; Vip is the only int, and every other field is a
 * String.
 */
package com.bradador.bean;

import java.io.Serializable;

public class UserBean implements Serializable
{

	public String Ktime;
	public String zcode;
	public String Pic;
	public String xueshi;
	public String Img;
	public String Nickname;
	public String username;
	public String Money;
	public String Jtime;
	public String Mycode;
	public int Vip;
	public String Jifen;

}
