/*
 * Holds the five string fields of a sign-in response; toString prints all of them in declaration
 * order.
 */
package com.bradador.bean;

/*
 * 签到返回实体
 */
public class ToSignBean {
	public String jifen;
	public String jifen_all;
	public String days;
	public String ewai_jifen;
	public String qd_date;
	
	@Override
	public String toString() {
		return "ToSignBean [jifen=" + jifen + ", jifen_all=" + jifen_all
				+ ", days=" + days + ", ewai_jifen=" + ewai_jifen
				+ ", qd_date=" + qd_date + "]";
	}
}
