// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Plain stand-in for the Umeng share service's per-platform content: keeps what the app sets.
 */
public abstract class BaseShareContent implements UMediaObject {
	private String appWebSite;
	private String targetUrl;
	private String title;
	private String shareContent;
	private UMediaObject shareMedia;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject media) {
		this.shareMedia = media;
	}

	public void setShareImage(UMImage image) {
		this.shareMedia = image;
	}
}
