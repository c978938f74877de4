// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.bean;

/**
 * Plain stand-in for the Umeng share service's platform list (the platforms the app names).
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, SMS, EMAIL, RENREN, DOUBAN
}
