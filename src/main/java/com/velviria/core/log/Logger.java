/*
 * Thin wrapper over android.util.Log. The public static enabled flag gates info and debug output,
 * while error output ignores it. The one-argument overloads use the fixed tag, and info and log
 * are plain aliases of i and d. String.valueOf turns a null message into the text "null".
 */
package com.velviria.core.log;

import android.util.Log;

/**
 * 公共日志：enabled 为调试开关，普通日志只在开启时输出，错误日志总是输出
 */
public class Logger {

    private static final String TAG = "velviria";

    public static boolean enabled = false;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
