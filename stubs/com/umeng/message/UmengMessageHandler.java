// Stand-in for the Umeng push SDK's message handler: custom messages go to dealWithCustomMessage,
// notification messages are shown with getNotification(); the notification tap goes through
// NotificationProxyBroadcastReceiver to the click handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId(msg), notification);
    }

    public Notification getNotification(Context context, UMessage msg) {
        Intent click = new Intent(context, NotificationProxyBroadcastReceiver.class);
        click.putExtra(NotificationProxyBroadcastReceiver.EXTRA_MESSAGE, msg.getRaw().toString());
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId(msg), click, PendingIntent.FLAG_UPDATE_CURRENT);
        int defaults = 0;
        if (msg.play_sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (msg.play_vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (msg.play_lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pi);
        Bitmap large = getLargeIcon(context, msg);
        if (large != null) {
            builder.setLargeIcon(large);
        }
        return builder.build();
    }

    /** 大图标；没有时为 null */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    /** 小图标：应用图标，没有时为系统提示图标 */
    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }

    static int notificationId(UMessage msg) {
        return msg.msg_id == null ? 0 : msg.msg_id.hashCode();
    }
}
