/*
 * Holds one application-context instance whose init refreshes all placed widgets from cached data.
 */
package oms.mmc.plug.widget;

import android.content.Context;

/**
 * 小部件模块入口：应用启动时刷新桌面上的黄历小部件
 */
public class PlugWidgetManager {
	private static PlugWidgetManager instance;

	private final Context context;

	private PlugWidgetManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PlugWidgetManager getInstance(Context context) {
		// A different application context replaces the held instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PlugWidgetManager(context);
		}
		return instance;
	}

	public void init() {
		AlmanacWidgetProvider.update(context, false);
	}
}
