// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Plain stand-in for the Umeng share service's image: keeps its URL.
 */
public class UMImage implements UMediaObject {
	private final String url;

	/**
	 * The context is ignored, and nothing is fetched from the URL.
	 */
	public UMImage(Context context, String url) {
		this.url = url;
	}
}
