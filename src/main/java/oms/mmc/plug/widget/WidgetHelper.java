/*
 * Asks the launcher to pin the almanac widget, or shows a toast telling the user to add it by
 * hand.
 */
package oms.mmc.plug.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import oms.mmc.plug.widget.modul.R;

/**
 * 把黄历小部件添加到桌面
 */
public class WidgetHelper {
	private static WidgetHelper instance;

	private final Context context;

	private WidgetHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized WidgetHelper getInstance(Activity activity) {
		// The instance is rebuilt whenever the application context differs from the stored one.
		if (instance == null || instance.context != activity.getApplicationContext()) {
			instance = new WidgetHelper(activity);
		}
		return instance;
	}

	/** 请求桌面添加小部件；不支持时提示手动添加 */
	public void startInstall(Activity activity) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Pin requests need API 26 and launcher support. The version check comes first, so the
		// support query is never made on older systems.
		if (Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported()) {
			manager.requestPinAppWidget(new ComponentName(context, AlmanacWidgetProvider.class), null, null);
		} else {
			Toast.makeText(context, R.string.alc_install_tip, Toast.LENGTH_LONG).show();
		}
	}
}
