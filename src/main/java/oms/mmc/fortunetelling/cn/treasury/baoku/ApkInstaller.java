/*
 * Queries installed packages through PackageManager and opens the system installer for an APK
 * file.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 已安装应用的查询与 APK 安装
 */
public class ApkInstaller {

    public static List<PackageInfo> getInstalledPackages(Context context) {
        // Flag 0 asks for basic package info only, without activities or permissions.
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** 未安装时返回 null */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the "not installed" answer, turned into null for callers to
            // test.
            return null;
        }
    }

    /** 打开系统安装界面 */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a file Uri with the APK MIME type. NEW_TASK lets this run from a service or another
        // non-Activity Context, as BaoKuService does.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
