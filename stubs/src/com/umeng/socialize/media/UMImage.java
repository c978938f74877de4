package com.umeng.socialize.media;

import android.content.Context;

/**
 * Plain stand-in for the Umeng share service's image: keeps its URL.
 */
public class UMImage implements UMediaObject {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}
