/*
 * Stores small values in one private SharedPreferences file opened through ContextHolder, so
 * ContextHolder must hold a context before any call.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用级的简单偏好存储（用 ContextHolder 的上下文）。
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "mmc_preference_util";
    private static final String KEY_LAST_DAY = "last_day";

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 今天第一次调用时返回 true，并记下今天 */
    public static boolean checkNewDay() {
        // The day is formatted as yyyyMMdd in the default time zone with Locale.US digits. Any
        // string mismatch counts as a new day, including a clock set back to an earlier day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = prefs();
        if (today.equals(sp.getString(KEY_LAST_DAY, null))) {
            return false;
        }
        // apply updates the in-memory value at once, so a second call on the same day returns
        // false.
        sp.edit().putString(KEY_LAST_DAY, today).apply();
        return true;
    }

    public static void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
