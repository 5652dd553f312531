/*
 * The many named entry points funnel into a few level methods (d, warn and e, plus direct Log.v
 * and Log.i calls), and every path checks on() before calling android.util.Log. Tags default to
 * TAG. Messages pass through str, so null prints as "null". Logging is switched on by setting
 * either flag at runtime.
 */
package oms.mmc.util;

import android.util.Log;

/**
 * 日志工具：所有输出都经过 android.util.Log，只有 DEBUG 打开时才输出。
 */
public class LogUtil {

    public static final String TAG = "MMC";

    /** 调试开关 */
    public static boolean DEBUG = false;
    /** 同 DEBUG（旧名） */
    public static boolean debug = DEBUG;

    private static boolean on() {
        return DEBUG || debug;
    }

    /**
     * Keeps Log from ever receiving a null message or tag.
     */
    private static String str(Object o) {
        return o == null ? "null" : o.toString();
    }

    // ---- debug ----
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (on()) Log.d(tag, str(msg));
    }

    public static void d(Object tag, Object msg) {
        d(str(tag), str(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String msg, Throwable tr) {
        if (on()) Log.d(TAG, str(msg), tr);
    }

    public static void log(Object msg) {
        d(TAG, str(msg));
    }

    public static void log(Object tag, Object msg) {
        d(str(tag), str(msg));
    }

    public static void log(String tag, String format, Object... args) {
        logFormat(tag, format, args);
    }

    /**
     * format runs only when logging is on; a format that does not match its args throws from
     * String.format.
     */
    public static void logFormat(String tag, String format, Object... args) {
        if (on()) Log.d(tag, String.format(format, args));
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void logMessage(String msg) {
        d(TAG, msg);
    }

    public static void logDetail(String msg) {
        // logDetail, verbose and trace all write at verbose level under the default tag.
        if (on()) Log.v(TAG, str(msg));
    }

    public static void verbose(String msg) {
        if (on()) Log.v(TAG, str(msg));
    }

    public static void trace(String msg) {
        if (on()) Log.v(TAG, str(msg));
    }

    // ---- info / warn ----
    public static void info(String msg) {
        if (on()) Log.i(TAG, str(msg));
    }

    public static void logInfo(Object tag, String msg) {
        if (on()) Log.i(str(tag), str(msg));
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (on()) Log.w(tag, str(msg));
    }

    // ---- error ----
    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (on()) Log.e(tag, str(msg));
    }

    /**
     * This form also prints the Throwable's stack trace through Log.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (on()) Log.e(tag, str(msg), tr);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void errorWithTag(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }
}
