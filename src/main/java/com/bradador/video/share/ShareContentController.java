/*
 * Wraps one Umeng social service so that a screen can set what to share and open the share panel.
 * The constructor registers the platforms through SharePlatformManager and turns off the SDK's
 * toasts. setAllShareMedia is the main entry point: it builds a content object for each platform
 * and registers each one with the same controller. It then sets text, image and site values on the
 * controller itself. openShare presents the panel with whatever was set last.
 */
package com.bradador.video.share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareContentController {

	/**
	 * Initialized before the constructor body runs, so the platform manager receives this same
	 * instance.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private SharePlatformManager platform;

	public ShareContentController(Activity outterActivity) {
		this.platform = new SharePlatformManager(this.mController);
		this.mController.getConfig().closeToast();
		this.platform.addPlatforms(outterActivity);
	}

	public UMSocialService getController() {
		return this.mController;
	}

	public void setShareContent(String content) {
		this.mController.setShareContent(content);
	}

	/**
	 * Sets text and media together; setShareVideo sets only the media, so it leaves any earlier
	 * text in place.
	 */
	public void setMedia(UMImage image, String content) {
		this.mController.setShareContent(content);
		this.mController.setShareMedia(image);
	}

	public void setRenRenMedia(UMImage image, String content,
			String appWebSite) {
		setMedia(image, content);
		this.mController.setAppWebSite(SHARE_MEDIA.RENREN, appWebSite);
	}

	/**
	 * The thumbnail and title are written onto the passed video object before it becomes the
	 * shared media.
	 */
	public void setShareVideo(UMVideo video, String thumb,
			String title) {
		video.setThumb(thumb);
		video.setTitle(title);
		this.mController.setShareMedia(video);
	}

	public void openShare(Activity activity, boolean fromSso) {
		this.mController.openShare(activity, fromSso);
	}

	/**
	 * Returns the same instance as getController.
	 */
	public UMSocialService getSocialController() {
		return this.mController;
	}

	public void setAllShareMedia(Activity activity,
			String shareContentOri, UMImage umImage,
			String targetUrl, String shareTitle,
			boolean isNeedMope, boolean isNeedSpam) {
		WeiXinShareContent wxmedia = new WeiXinShareContent();
		// WeChat, Sina, QQ and QZone take the image as generic media, while moments and Tencent
		// Weibo go through setShareImage. The moments entry passes the share text as its title,
		// where the others pass shareTitle.
		this.setShareMedia(wxmedia, shareTitle, targetUrl,
				"http://www.baidu.com", shareContentOri, umImage,
				isNeedSpam);
		CircleShareContent circleMedia = new CircleShareContent();
		this.setShareImage(circleMedia, shareContentOri,
				targetUrl, "http://www.baidu.com",
				shareContentOri, umImage, isNeedSpam);
		TencentWbShareContent txwbmedia = new TencentWbShareContent();
		this.setShareImage(txwbmedia, shareTitle,
				targetUrl, "http://www.baidu.com",
				shareContentOri, umImage, isNeedSpam);
		SinaShareContent sinamedia = new SinaShareContent();
		this.setShareMedia(sinamedia, shareTitle,
				targetUrl, "http://www.baidu.com",
				shareContentOri, umImage, isNeedSpam);
		QQShareContent qqShareContent = new QQShareContent();
		this.setShareMedia(qqShareContent, shareTitle,
				targetUrl, "http://www.baidu.com",
				shareContentOri, umImage, isNeedSpam);
		QZoneShareContent qzone = new QZoneShareContent();
		this.setShareMedia(qzone, shareTitle, targetUrl,
				"http://www.baidu.com", shareContentOri, umImage, isNeedSpam);

		SmsShareContent smsShareContent = new SmsShareContent();
		// SMS gets the text with the target URL appended directly and no separator, so text "abc"
		// and URL "u" give "abcu"; a null text becomes "null" through String.valueOf.
		smsShareContent.setShareContent(new StringBuilder(String.valueOf(shareContentOri))
			.append(targetUrl).toString());
		mController.setShareMedia(smsShareContent);
		// These values are set on the controller itself rather than on any one platform content
		// object.
		mController.setShareContent(shareContentOri);
		mController.setAppWebSite(targetUrl);
		mController.setShareMedia(umImage);
		mController.setAppWebSite("http://www.baidu.com");
		mController.setAppWebSite(SHARE_MEDIA.RENREN, "http://www.baidu.com");
	}

	/**
	 * Fills the common fields of a platform content object, attaches the media and registers the
	 * object with the controller; setShareImage differs only in attaching an image through
	 * setShareImage.
	 */
	private void setShareMedia(BaseShareContent shareContent,
			String shareTitle, String targetUrl,
			String appWebSite, String content, UMediaObject media,
			boolean isNeedSpam) {
		shareContent.setAppWebSite(appWebSite);
		shareContent.setTargetUrl(targetUrl);
		shareContent.setTitle(shareTitle);
		shareContent.setShareContent(content);

		shareContent.setShareMedia(media);
		mController.setShareMedia(shareContent);
	}

	private void setShareImage(BaseShareContent shareContent,
			String shareTitle, String targetUrl,
			String appWebSite, String content, UMImage image,
			boolean isNeedSpam) {
		shareContent.setAppWebSite(appWebSite);
		shareContent.setTargetUrl(targetUrl);
		shareContent.setTitle(shareTitle);
		shareContent.setShareContent(content);
		shareContent.setShareImage(image);
		mController.setShareMedia(shareContent);
	}
}
