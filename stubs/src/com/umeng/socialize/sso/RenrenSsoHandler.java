// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Plain stand-in for the Umeng share service's Renren handler.
 */
public class RenrenSsoHandler extends UMSsoHandler {
	/**
	 * The activity and app credentials are ignored here; Umeng's handler uses them to authorise
	 * with Renren.
	 */
	public RenrenSsoHandler(Activity activity, String appId, String appKey, String appSecret) {
		super(SHARE_MEDIA.RENREN, 5652);
	}
}
