// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): events and page/session
// stats go nowhere; online parameters come from a local preferences file
// ("umeng_online_config"), "" when a key was never set, as the SDK answers for an unknown key.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {

    public static final String CONFIG_PREFS = "umeng_online_config";

    private static UmengOnlineConfigureListener onlineConfigureListener;

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /**
     * Records nothing, unlike Umeng, which counts the event for its stats.
     */
    public static void onEvent(Context context, String eventId, String label) {
    }

    /**
     * No session stats are kept in this stub.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    /** No config server here: the listener gets the locally stored parameters. */
    public static void updateOnlineConfig(Context context) {
        if (onlineConfigureListener != null) {
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
                    json.put(e.getKey(), String.valueOf(e.getValue()));
                }
            } catch (org.json.JSONException e) {
                // keys are plain strings
            }
            onlineConfigureListener.onDataReceived(json);
        }
    }

    public static String getConfigParams(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
    }
}
