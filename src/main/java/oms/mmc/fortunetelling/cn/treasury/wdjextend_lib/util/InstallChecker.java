/*
 * Reports whether a package is installed: true when PackageManager finds info for that name.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util;

import android.content.Context;

import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;

public class InstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        return ApkInstaller.getPackageInfo(context, packageName) != null;
    }
}
