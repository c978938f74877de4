/*
 * Serializable holder pairing two ints, a position and an index, with plain accessors; both stay 0
 * until set.
 */
package com.bradador.video.player;

import java.io.Serializable;

public class OtherParamsBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -1875882268356285716L;
	private int intPosition,intIndex;
	
	public int getIntPosition() {
		return intPosition;
	}
	public void setIntPosition(int intPosition) {
		this.intPosition = intPosition;
	}
	public int getIntIndex() {
		return intIndex;
	}
	public void setIntIndex(int intIndex) {
		this.intIndex = intIndex;
	}

}
