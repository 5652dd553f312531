/*
 * Looks up the analytics channel and app key in three steps: first the app.properties file, then
 * the manifest meta-data, and finally the fixed value "UNKNOWN". Each step is tried only when the
 * previous one returns empty, so callers always get a non-empty string.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.text.TextUtils;

import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;

public class UmengConfig {
    /**
     * 获取友盟渠道信息
     * @param context  上下文
     * @return  channel
     */
    public static String getUmengChannel(Context context) {
        String channel = AppUtil.readAppProperty(context, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(channel)) {
            LogUtil.errorWithTag("Base SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            // The same warning is logged on each fallback, so a key missing from both sources logs
            // it twice.
            channel = AppUtil.getMetaData(context, "UMENG_CHANNEL");
        }

        if (TextUtils.isEmpty(channel)) {
            LogUtil.errorWithTag("Base SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            // "UNKNOWN" guarantees a non-empty channel even when neither source configures one.
            channel = "UNKNOWN";
        }

        return channel;
    }


    /**
     * 获取友盟key信息
     *
     * @param context 上下文
     * @return appkey
     */
    public static String getUmengAppKey(Context context) {
        String appkey = AppUtil.readAppProperty(context, "UMENG_APPKEY");
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.errorWithTag("Base SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            appkey = AppUtil.getMetaData(context, "UMENG_APPKEY");
        }

        if (TextUtils.isEmpty(appkey)) {
            LogUtil.errorWithTag("Base SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            appkey = "UNKNOWN";
        }

        return appkey;
    }


}
