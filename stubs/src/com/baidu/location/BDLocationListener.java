package com.baidu.location;

/**
 * Plain stand-in for the Baidu location listener (a device service).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
