// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Umeng share service: keeps the content the app sets and, on postShare,
 * reports success to the listener. Nothing is sent anywhere.
 */
public class UMSocialService {
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMediaObject shareMedia;
	private String appWebSite;
	private final Map<SHARE_MEDIA, String> platformWebSites = new HashMap<SHARE_MEDIA, String>();
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Per-platform content is kept for its platform; any other media is the default. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContents.put(content.getTargetPlatform(), content);
		} else {
			shareMedia = media;
		}
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		platformWebSites.put(platform, url);
	}

	/** There is no share panel: nothing is shown. */
	public void openShare(Activity activity, boolean fromSso) {
	}

	/** onStart then onComplete(platform, 200, entity), on the main thread after this returns. */
	public void postShare(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, 200, entity);
			}
		});
	}
}
