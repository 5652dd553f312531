/*
 * Posts a fixed reminder notification that opens QiFuMainActivity with intent_jump_qiandenglou set
 * to true. The first getInstance call builds the manager and a single builder from the application
 * context. show() then builds the notification from that same builder each time.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;

public class NotificationHelper {
    /**
     * Volatile so the double-checked lock publishes a fully built helper; later calls ignore their
     * context argument.
     */
    private static volatile NotificationHelper instance;

    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder builder;

    private NotificationHelper(Context context) {
        initNotification(context);
    }

    public static NotificationHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    private void initNotification(Context context) {
        context = context.getApplicationContext();


        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);

        builder.setContentTitle("祈福明灯提醒您");
        builder.setContentText("您有明灯即将到期");
        builder.setTicker("新消息");
        // Captured once when the builder is set up, so every later show() carries this first
        // timestamp.
        builder.setWhen(System.currentTimeMillis());

        builder.setPriority(0);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        builder.setDefaults(2);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // 直接打开祈福首页
        Intent intent = new Intent(context, QiFuMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_jump_qiandenglou", true);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code instead of keeping the old ones.
        PendingIntent pintent = PendingIntent.getActivity(context, 230, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pintent);
    }

    /**
     * 显示通知
     */
    public void show() {
        // A fixed id, so each call replaces the previous notification rather than adding another.
        notificationManager.notify(13251, builder.build());
    }
}
