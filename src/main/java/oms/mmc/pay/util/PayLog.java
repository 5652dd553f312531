/*
 * Routes payment log lines to android.util.Log: info lines only while enabled is true, and errors
 * always. The flag is public and static, so one setting applies to the whole process.
 */
package oms.mmc.pay.util;

import android.util.Log;

/**
 * 支付模块日志，enabled 为 false 时只记录错误
 */
public class PayLog {
    public static boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
