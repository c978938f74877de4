/*
 * Holds one success string, which toString prints.
 */
package com.bradador.bean;

public class Success {

	public String success;

	@Override
	public String toString() {
		return "Success [success=" + success + "]";
	}
	
}
