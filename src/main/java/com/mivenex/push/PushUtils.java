package com.mivenex.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivenex.core.R;
import com.mivenex.ismartcar.Manifest;

/**
 * Push messages: broadcasts of ACTION_MESSAGE (extras "title" and "content") sent under the
 * MIPUSH_RECEIVE permission, each shown as a notification.
 */
public class PushUtils {
    public static final String ACTION_MESSAGE = "com.mivenex.push.MESSAGE";
    private static final String CHANNEL = "push";
    private static int _id = 0;

    public static void initApplication(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Notification notification = new Notification.Builder(context, CHANNEL)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("content"))
                        .setAutoCancel(true)
                        .build();
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(++_id, notification);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MESSAGE);
        if (Build.VERSION.SDK_INT >= 33)
            app.registerReceiver(receiver, filter, Manifest.permission.MIPUSH_RECEIVE, null, Context.RECEIVER_EXPORTED);
        else
            app.registerReceiver(receiver, filter, Manifest.permission.MIPUSH_RECEIVE, null);
    }
}
