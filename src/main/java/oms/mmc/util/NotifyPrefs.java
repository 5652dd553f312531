/*
 * Reads and writes notification settings in the private "setting" SharedPreferences file: the last
 * notification time (default -1 when never stored) and the local push switch. Writes use commit,
 * which saves synchronously.
 */
package oms.mmc.util;

import android.content.Context;

/**
 * 提醒相关设置
 */
public class NotifyPrefs {

    /**
     * 最近通知时间
     * @param ctx
     * @return
     */
    public static long getLastNotifyTime(Context ctx) {
        return ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("last_notify_time", -1);
    }

    /**
     * 设置最近通知时间
     * @param ctx
     * @param time
     */
    public static void setLastNotifyTime(Context ctx, long time) {
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("last_notify_time", time).commit();
    }

    /**
     * 设置是否开启本地推送
     * @param ctx
     * @param openEnable
     */
    public static void setLocalPushEnable(Context ctx, boolean openEnable) {
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("local_push_enable", openEnable).commit();
    }
}
