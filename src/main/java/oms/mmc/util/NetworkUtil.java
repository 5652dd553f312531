/*
 * Both methods read the active network from ConnectivityManager and treat a missing service, no
 * active network, or a network that is not connected as offline.
 */
package oms.mmc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** wifiOnly 为 true 时只有 WiFi 连接才算可用 */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // With wifiOnly false, any connected type counts; with wifiOnly true, a connected mobile
        // network returns false.
        return !wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 网络类型名，如 WIFI、MOBILE；无网络时为 "none" */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName();
    }
}
