/*
 * Schedules a repeating wake-up broadcast to LampReceiver through one shared PendingIntent. That
 * PendingIntent is built when the singleton is first created, using LampSetting.getApplication().
 * Because the same request code and FLAG_UPDATE_CURRENT are always used, each startPolling call
 * replaces the earlier schedule.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import oms.mmc.fortunetelling.qifu.provide.LampReceiver;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;

public class AlarmHelper {

    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;

    private static class SingletonHolder {
        private static final AlarmHelper instance = new AlarmHelper();
    }

    public AlarmHelper() {
        initAlarm(LampSetting.getApplication().getApplicationContext());
    }


    public static AlarmHelper getInstance() {
        return SingletonHolder.instance;
    }

    private void initAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, LampReceiver.class);
        intent.setAction("OMS.MMC.QIFUMINGDENG.POLLING_SERVICE");

        pendingIntent = PendingIntent.getBroadcast(context, 0x000000e6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startPolling(long start, int time) {
        // start is wall-clock epoch ms and time is in seconds, multiplied in int arithmetic: 3600
        // gives 3,600,000 ms, but values above 2,147,483 overflow.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start, time * 1000, pendingIntent);
    }
}
