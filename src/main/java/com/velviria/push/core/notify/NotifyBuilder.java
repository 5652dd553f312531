/*
 * Builds and posts a notification for a Umeng message, adding a big picture when the bigimgurl
 * extra points to an image that loads. The constructor reads the title, text, action and image URL
 * from the message extras. show() applies the icons and defaults and attaches a tap intent for
 * NotifyManagerIntentService. It then loads the image on a new thread and hands the finished
 * notification to the main thread, where the message is broadcast and the notification posted.
 */
package com.velviria.push.core.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velviria.core.log.Logger;
import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class NotifyBuilder {

    private Context context;

    private UMessage message;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private Handler handler;
    private Bitmap largeIcon;
    private int smallIconId;
    private String action;
    private String actionContent;
    private String titleText;
    private String contentText;
    private String bigImageUrl;

    /**
     * The message must carry an extras map, which is read at once. The handler is bound to the
     * main looper so the final post happens on the main thread.
     */
    public NotifyBuilder(Context context, UMessage message, Bitmap largeIcon, int smallIconId) {
        this.context = context;
        this.message = message;
        this.builder = new NotificationCompat.Builder(this.context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        this.largeIcon = largeIcon;
        this.smallIconId = smallIconId;

        Map<String, String> extraMap = message.extra;
        action = extraMap.get("action");
        actionContent = extraMap.get("actioncontent");
        titleText = extraMap.get("titletext");
        contentText = extraMap.get("contentext");
        bigImageUrl = extraMap.get("bigimgurl");
    }

    private void applyNotificationConfig() {
        builder.setContentTitle(titleText);
        builder.setContentText(contentText);
        builder.setTicker(titleText);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(smallIconId);
        builder.setAutoCancel(true);
        // 2 is NotificationCompat.PRIORITY_MAX.
        builder.setPriority(2);

        // The defaults bits follow the message flags. For example, lights and sound with vibrate
        // off give DEFAULT_LIGHTS | DEFAULT_SOUND = 4 | 1 = 5.
        int defaults = 0;
        if (message.play_lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (message.play_vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (message.play_sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(defaults);
    }

    /**
     * Sends the same com.velviria.umpush.msg.coming broadcast as
     * CustomMessageHandler.getNotification, so listeners also see notifications built here.
     */
    private void broadcastMessage() {
        Intent info = new Intent();
        info.setAction("com.velviria.umpush.msg.coming");
        Map<String, String> extraMap = message.extra;
        String action = extraMap.get("action");
        String actionContent = extraMap.get("actioncontent");
        info.putExtra("action", action);
        info.putExtra("actioncontent", actionContent);
        info.putExtra("titletext", titleText);
        info.putExtra("contentext", contentText);
        context.sendBroadcast(info);
    }

    public void show() {
        applyNotificationConfig();

        MessageHandler messageHandler = new MessageHandler();
        messageHandler.setCallback(PushManager2.getInstance().getCallback());
        messageHandler.setAutoInstall(true);

        Intent service = new Intent(context, NotifyManagerIntentService.class);
        service.putExtra("action", action);
        service.putExtra("actioncontent", actionContent);
        // Because the request code is fixed at 250 and FLAG_UPDATE_CURRENT is set, a newer
        // notification's action extras replace those in any earlier pending tap intent.
        PendingIntent servicePending = PendingIntent.getService(context, 250,
                service, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(servicePending);

        Logger.i("message", message.getRaw().toString());

        // The notification is only posted inside this branch, so a blank bigimgurl shows nothing.
        // CustomMessageHandler only calls show() when the URL is non-blank.
        if (!TextUtils.isEmpty(bigImageUrl) && !TextUtils.isEmpty(bigImageUrl.trim())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs on a new thread, so show() returns before the image is loaded. If
                    // loading yields null, the notification is posted without the big-picture
                    // style.
                    Bitmap bigIcon = messageHandler.loadIcon(context, bigImageUrl.trim());
                    if (bigIcon != null) {
                        NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
                        bigTextStyle.bigPicture(bigIcon);
                        bigTextStyle.bigLargeIcon(largeIcon);
                        bigTextStyle.setBigContentTitle(titleText);
                        bigTextStyle.setSummaryText(contentText);
                        builder.setStyle(bigTextStyle);
                    }
                    final Notification notification = builder.build();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            broadcastMessage();
                            // Because the id is fixed at 250, each new notification replaces the
                            // one shown before.
                            notificationManager.notify(250, notification);
                        }
                    });
                }
            }).start();
        }
    }
}
