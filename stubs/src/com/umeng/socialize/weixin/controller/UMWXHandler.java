// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Plain stand-in for the Umeng share service's WeChat handler (chat, or circle after
 * setToCircle(true)).
 */
public class UMWXHandler extends UMSsoHandler {
	/**
	 * The context, appId and appSecret are ignored here; Umeng's handler uses them to register the
	 * app with WeChat.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN, 10086);
	}

	public void setToCircle(boolean toCircle) {
		platform = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
		requestCode = toCircle ? 10085 : 10086;
	}

	/** The stand-in shows no toasts. */
	public void showCompressToast(boolean show) {
	}
}
