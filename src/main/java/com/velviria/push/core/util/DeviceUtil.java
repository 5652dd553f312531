/*
 * Static helpers for the channel, a stable device id and the version name.
 */
package com.velviria.push.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import oms.mmc.util.AppUtil;
import oms.mmc.util.PackageUtil;

/**
 * 渠道、设备标识和应用版本
 */
public class DeviceUtil {

    private static final String PREFS = "velviria_push_device";

    /** 清单 meta-data UMENG_CHANNEL，没有时为 "" */
    public static String getChannel(Context context) {
        String channel = AppUtil.getMetaData(context, "UMENG_CHANNEL");
        return channel == null ? "" : channel;
    }

    /** ANDROID_ID；取不到时生成一个随机标识并保存 */
    public static String getDeviceId(Context context) {
        // When ANDROID_ID is empty, a random UUID without hyphens (32 hex characters) is saved in
        // private preferences and returned on later calls. The id therefore stays the same until
        // app data is cleared.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, so the id is returned before it reaches disk.
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getAppVersion(Context context) {
        return PackageUtil.getVersionName(context);
    }
}
