// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * No DISK_CACHE, unlike xUtils 2.
	 */
	MEMORY_CACHE, URI
}
