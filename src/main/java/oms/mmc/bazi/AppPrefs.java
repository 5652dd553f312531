/*
 * Stores and reads small app settings in two private SharedPreferences files:
 * "notification_tiandengyou" holds the last reminder time and the reminder count, and "dade_data"
 * holds the default person ID and the local push switch. Each getter and setter opens its file by
 * name on every call, so no state is kept in this class.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * 获取天灯友提醒最后一次的时间
     * @param context        上下文
     * @return 返回-1表示没有数值
     */
    public static long getTiandengyouTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notification_tiandengyou", Context.MODE_PRIVATE);
        // Returns -1 when no time has been saved yet, so callers can tell "never reminded" apart
        // from any real epoch time.
        return sharedPreferences.getLong("tiandengyou_TimeInMillis", -1);
    }

    /**
     * 设置提醒次数
     * @param context      上下文
     * @param times        当前次数
     */
    public static void setTiandengyouTimes(Context context, int times) {
        // commit() writes to disk synchronously before returning, and its boolean result is
        // ignored. The same pattern is used by the other setters.
        context.getSharedPreferences("notification_tiandengyou", Context.MODE_PRIVATE)
                .edit()
                .putInt("tiandengyou_times", times)
                .commit();
    }

    /**
     * 设置提醒时间
     * @param context      上下文
     * @param timeInMillis 毫秒
     */
    public static void setTiandengyouTime(Context context, long timeInMillis) {
        context.getSharedPreferences("notification_tiandengyou", Context.MODE_PRIVATE)
                .edit()
                .putLong("tiandengyou_TimeInMillis", timeInMillis)
                .commit();
    }

    /**
     * 设置系统默认的用户编号
     * @param context        上下文
     * @param defaultPersonId 默认的用户ID【PersonId】
     */
    public static void setDefaultPersonId(Context context, String defaultPersonId) {
        context.getSharedPreferences("dade_data", Context.MODE_PRIVATE)
                .edit()
                .putString("default_person_id", defaultPersonId)
                .commit();
    }

    /**
     * 设置本地推送的开启或者关闭
     * @param context       上下文
     * @param openLocalPush 是否开启
     */
    public static void setLocalPushEnabled(Context context, boolean openLocalPush) {
        context.getSharedPreferences("dade_data", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("local_push_enable", openLocalPush)
                .commit();
    }

    /**
     * 获取已经提醒了多少次
     * @param context 上下文
     * @return 次数
     */
    public static int getTiandengyouTimes(Context context) {
        // Defaults to 0 when nothing has been saved, so the first reminder can be counted up from
        // zero.
        return context.getSharedPreferences("notification_tiandengyou", Context.MODE_PRIVATE).getInt("tiandengyou_times", 0);
    }
    /**
     * 获取系统默认的用户编号
     */
    public static String getDefaultPersonId(Context context){
        // Returns null until setDefaultPersonId has stored a value.
        return context.getSharedPreferences("dade_data", Context.MODE_PRIVATE).getString("default_person_id", null);
    }
}
