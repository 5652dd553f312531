/*
 * Static readers for build model and brand, Android release, screen size, active network kind and
 * default locale, each returned as a short string.
 */
package com.velviria.push.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 机型、系统、分辨率、网络与语言
 */
public class SystemInfo {

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** 宽x高(像素) */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Reads the current display metrics, so the result follows rotation: a 1080 by 1920 screen
        // gives 1080x1920 in portrait and 1920x1080 in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** wifi、mobile 或 none */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A Chinese locale for China gives zh_CN, and an empty country leaves a trailing
        // underscore.
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
