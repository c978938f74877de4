/*
 * Helpers that decide whether a share target's client app is present and which message to show
 * when it is not. isClientInstalled asks the service config for the SSO handler registered under a
 * fixed per-platform key; getNoClientMsg picks a string resource, used by the share sheet's tap
 * handler.
 */
package com.bradador.video.share;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.bradador.R;

public class ShareUtils {
	
	/**
	 * 判断是否安装第三方软件
	 */
	public static boolean isClientInstalled(SHARE_MEDIA shareMedia, UMSocialService mController) {
		// Media with no branch below, such as EMAIL, count as installed.
		boolean isInstalled = true;
		// 检查QQ空间是否安装
		if (shareMedia.equals(SHARE_MEDIA.QZONE)) {
			isInstalled = mController
					.getConfig().getSsoHandler(5657).isClientInstalled();
		} 
		
		// 检查腾讯qq是否安装
		else if (shareMedia.equals(SHARE_MEDIA.QQ)) {
			isInstalled = mController
					.getConfig().getSsoHandler(5658).isClientInstalled();
		}
		
		// 检查微信是否安装
		else if (shareMedia.equals(SHARE_MEDIA.WEIXIN)) {
			isInstalled = mController
					.getConfig().getSsoHandler(10086).isClientInstalled();
		} 
		
		// 检查微信朋友圈是否可用
		else if (shareMedia.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			isInstalled = mController
					.getConfig().getSsoHandler(10085).isClientInstalled();
		} 
		
		else if (shareMedia.equals(SHARE_MEDIA.SMS)) {
			isInstalled = mController
					.getConfig().getSsoHandler(10091).isClientInstalled();
		}
		return isInstalled;

	}
	
	/**
	 * 获取没安装第三方软件时的提示信息
	 */
	public static int getNoClientMsg(SHARE_MEDIA shareMedia) {
		// Any media not matched below, SMS included, falls back to no_client.
		int stringRes = R.string.no_client;
		if (shareMedia.equals(SHARE_MEDIA.WEIXIN) || shareMedia.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			stringRes = R.string.no_wechat;
		} else if (shareMedia.equals(SHARE_MEDIA.QQ)) {
			stringRes = R.string.no_qq;
		} else if (shareMedia.equals(SHARE_MEDIA.QZONE)) {
			stringRes = R.string.no_qzone;
		} 
		
		return stringRes;
	}
	
}
