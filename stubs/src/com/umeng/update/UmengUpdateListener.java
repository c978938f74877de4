package com.umeng.update;

/**
 * Plain stand-in for the Umeng update service's result listener.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
