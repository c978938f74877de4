/*
 * Registers the share platforms with a given Umeng social service. addPlatforms is the entry point
 * used by ShareContentController: it adds SMS, QQ with QZone, Sina, and WeChat with its moments
 * variant, then removes Douban from the configured list. The static getPlatforms reads back
 * whatever list the service's config holds.
 */
package com.bradador.video.share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;

public class SharePlatformManager {
	private UMSocialService service;

	protected SharePlatformManager(UMSocialService service) {
		this.service = service;
	}

	public static List<SHARE_MEDIA> getPlatforms(UMSocialService service) {
		return service.getConfig().getPlatforms();
	}

	public void config() {
		service.getConfig();
	}

	//添加微信平台分享
	private void addWechat(Activity activity) {
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.showCompressToast(false);
	}

	private void addQQ(Activity activity) {
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		service.getConfig().closeToast();
	}

	// 新浪微博支持
	private void addSina() {
		// Sina and Tencent Weibo are set as SSO handlers on the config instead of being added
		// through addToSocialSDK.
		service.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	// 腾讯微博支持
	private void addTecentWeibo() {
		service.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	// 人人支持
	private void addRenRen(Activity activity) {
		RenrenSsoHandler handler = new RenrenSsoHandler(activity, "test",
				"test", "test");
		service.getConfig().setSsoHandler(handler);
	}

	// 短信支持
	private void addEmailAndSms() {
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}
	
	public void addPlatforms(Activity outterActivity) {
		this.addEmailAndSms();
		this.addQQ(outterActivity);
		this.addSina();
		this.addWechat(outterActivity);
		// Runs after the additions so that Douban is absent from the resulting platform list.
		this.service.getConfig().removePlatform(new SHARE_MEDIA[] { SHARE_MEDIA.DOUBAN });
	}
}
