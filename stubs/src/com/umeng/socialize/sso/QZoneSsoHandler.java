// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Plain stand-in for the Umeng share service's QQ zone handler.
 */
public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * The activity, appId and appKey are ignored here; Umeng's handler uses them to authorise with
	 * QQ.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE, 5657);
	}
}
