/*
 * Reads and writes a handful of lamp settings in the app's default SharedPreferences, each under a
 * fixed key. Setters use apply(), so later reads see the value at once, while the disk write
 * happens asynchronously.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LampPreferences {

    public static String getLampDbVersion(Context context) {
        // The version is kept as a string, defaulting to "0" when never set.
        return getPreferences(context).getString("lamp_db_version", "0");
    }

    public static void setLampDbVersion(Context context, String version) {
        getPreferences(context).edit().putString("lamp_db_version", version).apply();
    }

    public static void setRequestSuccess(Context context, boolean isRequestSuccess) {
        getPreferences(context).edit().putBoolean("isRequestSuccess", isRequestSuccess).apply();
    }

    public static boolean isRequestSuccess(Context context) {
        // False until setRequestSuccess(true) has been called.
        return getPreferences(context).getBoolean("isRequestSuccess", false);
    }
    public static void setGongfengLampId(Context context, String gongfenglampId) {
        getPreferences(context).edit().putString("gongfenglampId", gongfenglampId).apply();
    }

    public static void setFirstOpenApp(Context context, boolean isFirstOpenApp) {
        getPreferences(context).edit().putBoolean("isFirstOpenApp", isFirstOpenApp).apply();
    }

    public static String getGongfengLampId(Context context) {
        return getPreferences(context).getString("gongfenglampId", "0");
    }

    public static boolean isFirstOpenApp(Context context, boolean def) {
        // The caller supplies the default for when the flag was never stored.
        return getPreferences(context).getBoolean("isFirstOpenApp", def);
    }



    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
