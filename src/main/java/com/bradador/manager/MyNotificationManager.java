/*
 * Posts a notification through one NotificationManager, fetched from the first Context passed in
 * and then reused. Every post uses id 1, so each call replaces the notification shown before.
 */
package com.bradador.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class MyNotificationManager  {
	private static final int DOWN_NOTIFICATION_ID= 1;

	private static NotificationManager mNM;
	// 实例化NotificationManager
	@SuppressLint("NewApi")
	public static void create(Context context, Notification notification) {
		if(mNM == null){
			mNM = (NotificationManager) 
					context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNM.notify(DOWN_NOTIFICATION_ID, notification);
	}
}
