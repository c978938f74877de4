// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Plain stand-in for the Umeng share service's QQ handler.
 */
public class UMQQSsoHandler extends UMSsoHandler {
	/**
	 * The activity, appId and appKey are ignored here; Umeng's handler uses them to authorise with
	 * QQ.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QQ, 5658);
	}
}
