package com.bradador.video.share;

import com.bradador.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The platforms offered in the share popup: name, icon and umeng platform of each.
 */
public enum SharePlatform {
	WECHAT(R.string.share_wechat, R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN),
	CIRCLE(R.string.share_circle, R.drawable.umeng_socialize_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE),
	QZONE(R.string.share_qzone, R.drawable.umeng_socialize_qzone_on, SHARE_MEDIA.QZONE),
	WEIBO(R.string.share_weibo, R.drawable.umeng_socialize_sina_on, SHARE_MEDIA.SINA),
	QQ(R.string.share_qq, R.drawable.umeng_socialize_qq_on, SHARE_MEDIA.QQ);

	private final int string;
	private final int drawable;
	private final SHARE_MEDIA shareMedia;

	private SharePlatform(int string, int drawable, SHARE_MEDIA shareMedia) {
		this.string = string;
		this.drawable = drawable;
		this.shareMedia = shareMedia;
	}

	public int getString() {
		return string;
	}

	public int getDrawable() {
		return drawable;
	}

	public SHARE_MEDIA getShareMedia() {
		return shareMedia;
	}
}
