// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the Umeng share service's config: one per process, keeping the platform
 * handlers by request code.
 */
public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> handlers = new LinkedHashMap<Integer, UMSsoHandler>();
	private final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	/** The stand-in shows no toasts. */
	public void closeToast() {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			removed.add(p);
		}
	}

	/** Platforms with a handler, less the removed ones. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (UMSsoHandler h : handlers.values()) {
			if (!removed.contains(h.getPlatform())) {
				list.add(h.getPlatform());
			}
		}
		return list;
	}
}
