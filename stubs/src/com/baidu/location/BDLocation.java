// Plain stand-in for the Baidu location SDK (com.baidu.location), a device service: only what the app calls.
package com.baidu.location;

/**
 * Plain stand-in for the Baidu location result (a device service): the type of result and, for a
 * network fix the device's geocoder named, its address.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	/**
	 * Only the result type and address are kept here, while the Baidu result also carries latitude
	 * and longitude.
	 */
	private final int locType;
	private final String addrStr;

	BDLocation(int locType, String addrStr) {
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
