/*
 * Posts and clears one ongoing notification that reports how many videos are downloading and opens
 * MainActivity when tapped. getNotification builds it, updateNotification reposts it under the
 * fixed id NOTIFICATION, and cancleNotification removes it. DownloadManager drives both through
 * the lazily created instance.
 */
package com.bradador.video.download;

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

public class DownloadNotification {

    /**
     * The %s receives the count passed to getNotification, for example 3.
     */
    public static final String content = "有%s个视频正在下载";
    public static final String title = "示例课堂正在下载视频";

    public static DownloadNotification instance;

    /**
     * Creates the instance on the first call, locking on the content string constant.
     */
    public static DownloadNotification getInstance() {
        if (instance == null) {
            synchronized (content) {
                instance = new DownloadNotification();
            }
        }
        return instance;
    }

    private DownloadNotification() {
    }

    public Notification getNotification(int num) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance().getApplicationContext());

        mBuilder.setSmallIcon(R.drawable.ic_launcher);

        // Request code 0 and flags 0; tapping opens MainActivity with an empty extras bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 0, setNotificationActivity(), 0);

        // Ongoing, so the user cannot swipe it away while downloads run.
        mBuilder.setOngoing(true);

        mBuilder.setContentTitle(title);

        mBuilder.setContentText(String.format(content, num));

        mBuilder.setContentIntent(contentIntent);

        return mBuilder.build();
    }

    protected final int NOTIFICATION = 0;

    public void updateNotification(int num) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication
                .getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels and then notifies under the same id, so the new count replaces the old
        // notification.
        mNotificationManager.cancel(NOTIFICATION);
        mNotificationManager.notify(NOTIFICATION, getNotification(num));
    }

    public void cancleNotification() {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication
                .getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION);
    }

    protected Intent setNotificationActivity() {
        Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }
}
