// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.media;

/**
 * Plain stand-in for the Umeng share service's video: keeps its URL, thumbnail and title.
 */
public class UMVideo implements UMediaObject {
	private final String url;
	private String thumb;
	private String title;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
