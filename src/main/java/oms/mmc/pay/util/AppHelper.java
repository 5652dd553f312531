/*
 * Static helpers that give the payment code a network check, a device identifier, the channel name
 * and raw manifest meta-data. getChannel reads its value through getMetaData. Each method reads
 * the system state at call time, and nothing is cached.
 */
package oms.mmc.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 支付模块用到的设备、渠道与网络信息
 */
public class AppHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected.
        return info != null && info.isConnected();
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用机型
     */
    public static String getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // Fallback joins manufacturer and model with an underscore, for example MANUFACTURER
            // "M" and MODEL "X1" give "M_X1".
            id = Build.MANUFACTURER + "_" + Build.MODEL;
        }
        return id;
    }

    /**
     * 渠道号：meta-data UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, "UMENG_CHANNEL");
        // Never returns null: a missing channel becomes an empty string.
        return channel == null ? "" : channel;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data, such as an integer value, into its
                // text form.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            PayLog.error("AppHelper", "getMetaData", e);
        }
        // Returns null when the key is absent, when there is no meta-data, or when the package
        // lookup fails.
        return null;
    }
}
