/*
 * Reads this app's versionName from PackageManager and returns an empty string if the package
 * lookup fails.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本应用包信息。
 */
public class PackageUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
