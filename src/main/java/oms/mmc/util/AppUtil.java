/*
 * Static helpers built on the Android framework. The market, browser and WeChat helpers all build
 * ACTION_VIEW intents and fall back step by step: Play Store for the package, then any market
 * handler, then a browser page. Configuration comes from assets, cached after the first read, or
 * from manifest meta-data. A start counter in SharedPreferences backs updateStartRecord and
 * isFirstStart, so the order in which those two are called on a launch changes the answer.
 */
package oms.mmc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * 应用相关的通用方法：配置读取、应用市场、浏览器、分享、启动记录等。
 */
public class AppUtil {

    private static final String PROPERTIES_FILE = "app.properties";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String START_PREFS = "mmc_app_start";
    private static final String KEY_START_COUNT = "start_count";

    /**
     * Loaded on the first readAppProperty call and kept for the life of the class, even if that
     * load found no file.
     */
    private static Properties sProperties;

    /** 读取 assets/app.properties 里的配置项，没有时返回 null */
    public static String readAppProperty(Context context, String key) {
        if (sProperties == null) {
            Properties props = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(PROPERTIES_FILE);
                props.load(in);
            } catch (IOException e) {
                // A missing file is not an error: an empty Properties is cached, and every key
                // then reads as null.
                LogUtil.d("AppUtil", "no " + PROPERTIES_FILE);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            sProperties = props;
        }
        String value = sProperties.getProperty(key);
        // Values are trimmed, so an entry written as "key = abc " yields "abc".
        return value == null ? null : value.trim();
    }

    /** 读取 manifest application 下的 meta-data */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing bundle and a missing key both give null.
            if (meta == null || !meta.containsKey(key)) {
                return null;
            }
            Object value = meta.get(key);
            // Non-string values are turned into text, e.g. an integer meta-data value 123 returns
            // "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 0 = 中国大陆（简体）；1 = 港澳台（繁体）；2 = 其他地区 */
    public static int getLocaleCode(Context context) {
        // Uses the resource configuration's locale and falls back to the JVM default when it is
        // null.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (!"zh".equals(locale.getLanguage())) {
            return 2;
        }
        String country = locale.getCountry();
        // Traditional-Chinese regions are recognised only by country code, so zh with any other or
        // an empty country, e.g. zh_SG, counts as 0.
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return 1;
        }
        return 0;
    }

    public static boolean hasPlayStore(Context context) {
        return isInstalled(context, PLAY_STORE_PACKAGE);
    }

    /**
     * A presence check through PackageManager; flags 0 request no extra package details.
     */
    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shared launcher for ACTION_VIEW. A non-null pkg restricts the target app, and the method
     * returns false instead of throwing when nothing can handle the URI.
     */
    private static boolean startView(Context context, Uri uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.warn("AppUtil", "no activity for " + uri);
            return false;
        }
    }

    /** 打开应用市场的详情页，没有市场时用浏览器打开 Google Play 页面 */
    public static void openMarket(Context context, String packageName) {
        if (!startView(context, Uri.parse("market://details?id=" + packageName), null)) {
            openBrowser(context, getGooglePlayUrl(packageName));
        }
    }

    /** 优先用 Google Play 打开 */
    public static void openMarketPreferred(Context context, String packageName) {
        // Play Store is tried first only when it is installed; if it is missing or fails to start,
        // openMarket tries any market and then the browser.
        if (hasPlayStore(context)
                && startView(context, Uri.parse("market://details?id=" + packageName), PLAY_STORE_PACKAGE)) {
            return;
        }
        openMarket(context, packageName);
    }

    public static void openPlayStore(Activity activity) {
        openMarketPreferred(activity, activity.getPackageName());
    }

    /** 去市场给本应用评分 */
    public static void rateApp(Activity activity) {
        openMarket(activity, activity.getPackageName());
    }

    public static boolean openBrowser(Context context, String url) {
        return startView(context, Uri.parse(url), null);
    }

    /** 用微信打开链接；没有安装微信或打开失败时返回 false */
    public static boolean openWeixin(Context context, String url, boolean newTask) {
        if (!isInstalled(context, WEIXIN_PACKAGE)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(WEIXIN_PACKAGE);
        // newTask lets an Activity caller also start WeChat in a new task; a non-Activity context
        // gets the flag regardless.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** 分享文本（系统分享选择框） */
    public static void shareText(Activity activity, String title, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            // The chooser lists share targets under title; when there is no target, the failure is
            // logged rather than thrown.
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            LogUtil.warn("AppUtil", "no share target");
        }
    }

    /** WebView 的 User-Agent 追加部分 */
    public static String getUserAgent(Activity activity, String appName, String appVersion, String owner) {
        // Example: with appName and appVersion null on a device running Android 10, this produces
        // " MMCWebApp/<package>/<versionName> (Android 10)". The leading space lets it be appended
        // to an existing user agent.
        StringBuilder sb = new StringBuilder(" MMCWebApp/");
        sb.append(appName == null ? activity.getPackageName() : appName);
        sb.append('/').append(appVersion == null ? PackageUtil.getVersionName(activity) : appVersion);
        sb.append(" (Android ").append(Build.VERSION.RELEASE).append(')');
        if (owner != null) {
            sb.append(" owner/").append(owner);
        }
        return sb.toString();
    }

    /** 订单/商品名：应用名（或给定名）加标题 */
    public static String buildAppTag(Context context, String appName, String title) {
        if (appName == null) {
            // Without appName the app's label is used, e.g. label X and title Y give "X-Y".
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        return appName + "-" + title;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 1.5 dp at
        // density 3 gives 4.5 + 0.5 = 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** 记录一次启动 */
    public static void updateStartRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences(START_PREFS, Context.MODE_PRIVATE);
        // Read-modify-write of the counter. apply writes to disk asynchronously, but the in-memory
        // value changes at once, so a following isFirstStart sees it.
        sp.edit().putInt(KEY_START_COUNT, sp.getInt(KEY_START_COUNT, 0) + 1).apply();
    }

    /** 是否第一次启动（只记录过一次启动） */
    public static boolean isFirstStart(Context context) {
        // True while the counter is 0 or 1, that is, before the first updateStartRecord and after
        // exactly one.
        return context.getSharedPreferences(START_PREFS, Context.MODE_PRIVATE).getInt(KEY_START_COUNT, 0) <= 1;
    }

    private static String getGooglePlayUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static String getAppGooglePlayUrl(Context context) {
        return getGooglePlayUrl(context.getPackageName());
    }

    public static String getAppQqUrl(Context context) {
        return "http://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName();
    }
}
