// Plain stand-in for the Baidu location SDK (com.baidu.location), a device service: only what the app calls.
package com.baidu.location;

/**
 * Plain stand-in for the Baidu location listener (a device service).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
