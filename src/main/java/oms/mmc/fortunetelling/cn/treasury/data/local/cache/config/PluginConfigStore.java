/*
 * Key-value store for treasury plugin config, backed by the private "plugin_config"
 * SharedPreferences and shared as one instance.
 */
package oms.mmc.fortunetelling.cn.treasury.data.local.cache.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 宝库插件配置的本地存储（键值）
 */
public class PluginConfigStore {
    private static PluginConfigStore instance;

    private final SharedPreferences prefs;

    private PluginConfigStore(Context context) {
        prefs = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
    }

    public static synchronized PluginConfigStore getInstance(Context context) {
        // Rebuilds the instance only when the SharedPreferences object returned now differs from
        // the one held. The platform returns the same object per name within a process, so
        // normally the first instance is kept.
        if (instance == null || instance.prefs != context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE)) {
            instance = new PluginConfigStore(context);
        }
        return instance;
    }

    /** 没有时返回 null */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void remove(String key) {
        // apply writes to disk asynchronously, but reads through prefs see the removal at once.
        prefs.edit().remove(key).apply();
    }
}
