/*
 * Builds, posts, updates and removes one ongoing notification that reports how many audio files
 * are downloading. Callers get the shared instance through getInstance. updateNotification
 * rebuilds the notification for a new count and reposts it under one fixed ID. cancleNotification
 * removes it. Every method gets its context from MyApplication, and tapping the notification opens
 * MainActivity.
 */
package com.bradador.voice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bradador.MainActivity;
import com.bradador.R;
import com.bradador.app.MyApplication;

public class VoiceNotification {

	/**
	 * Both update and cancel use this one ID, so at most one such notification is shown at a time.
	 */
	protected final int NOTIFICATION  = 0;//通知ID
	public final static String title = "中仕学社正在下载音频";
	/**
	 * The count fills %s, so a count of 3 gives "有3个音频正在下载".
	 */
	public final static String content = "有%s个音频正在下载";
	
	public static VoiceNotification instance;
	
	private VoiceNotification() {
	}
	
	public static VoiceNotification getInstance(){
		if (instance == null) {
			synchronized (content) {
				instance = new VoiceNotification();
			}
		}
		return instance;
	}

	public Notification getNotification(int count){
		NotificationCompat.Builder build = new NotificationCompat.Builder(MyApplication.getInstance().getApplicationContext());
		build.setSmallIcon(R.drawable.ic_launcher);
		PendingIntent contentItent = PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 0, setNotificationActivity(), 0);
		// 用户点击后不消失
		build.setOngoing(true);
		//内容标题
		build.setContentTitle(title);
		//内容的内容
		build.setContentText(String.format(content, count));
		//内容的Intent
		build.setContentIntent(contentItent);
		return build.build();
	}
	
	public void updateNotification(int count){
		NotificationManager mNotificationManager=(NotificationManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION);
        mNotificationManager.notify(NOTIFICATION, getNotification(count));
	}
	
	public void cancleNotification(){
		NotificationManager mNotificationManager=(NotificationManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION);
	}
	
	/**
	 * 设置通知点击后的Activity Intent
	 */
	protected Intent setNotificationActivity() {
		Intent mIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MainActivity.class);
		Bundle bundle = new Bundle();
		// The bundle is empty, so MainActivity receives no download details from the tap.
		mIntent.putExtras(bundle);
		return mIntent;
	}

}
