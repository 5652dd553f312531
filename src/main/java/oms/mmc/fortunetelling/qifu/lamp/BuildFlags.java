/*
 * Build and device helpers: a fixed Google Play flag, the app's own version name, the screen width
 * in pixels, and a device id from ImeiUtil.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import oms.mmc.util.ImeiUtil;

/**
 * 版本标记与设备信息
 */
public class BuildFlags {

    /** 是否 Google Play 版本 (使用 GmPayComponent 和 *_gm 的布局、文字) */
    public static final boolean GM_VERSION = false;

    public static boolean isGmVersion() {
        return GM_VERSION;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the app's own package cannot be found.
            return "";
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical pixels of the display the Activity window uses, not density-independent units.
        return metrics.widthPixels;
    }

    public static String getDeviceId(Context context) {
        return ImeiUtil.getImei(context, true);
    }
}
