// Plain stand-in for the Baidu location SDK (com.baidu.location), a device service: only what the app calls.
package com.baidu.location;

/**
 * Plain stand-in for the Baidu location options (a device service); kept, not applied:
 * the client answers once, as LocationClient tells, whatever they ask.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Stored but never read, unlike the Baidu SDK, whose client applies these options.
	 */
	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}
}
