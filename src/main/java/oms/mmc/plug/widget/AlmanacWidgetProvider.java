/*
 * Draws today's almanac on every placed home-screen widget. Both the system update and the custom
 * settings broadcast end in buildViews. buildViews fetches the current month's list from
 * AlmanacDataHelper, picks today's entry and fills five text views with it plus region-dependent
 * labels. Tapping the widget opens WidgetSettingActivity.
 */
package oms.mmc.plug.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;

import oms.mmc.plug.widget.data.AlmanacData;
import oms.mmc.plug.widget.data.AlmanacDataHelper;
import oms.mmc.plug.widget.data.RegionStringProvider;
import oms.mmc.plug.widget.modul.R;
import oms.mmc.plug.widget.settings.WidgetSettings;
import oms.mmc.plug.widget.ui.WidgetSettingActivity;

/**
 * 黄历小部件：显示今天的日期、农历、干支和宜忌；设置改变(ACTION_UPDATE_SETTING)后重算并刷新
 */
public class AlmanacWidgetProvider extends AppWidgetProvider {
	public static final String ACTION_UPDATE_SETTING = "com.velviria.action.ACTION_UPDATE_SETTING";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call keeps standard widget broadcasts routed to onUpdate; only the
		// settings action forces a recalculation.
		super.onReceive(context, intent);
		if (ACTION_UPDATE_SETTING.equals(intent.getAction())) {
			update(context, true);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A routine system update reuses cached month data.
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, false));
	}

	/**
	 * 刷新所有小部件
	 *
	 * @param reload 重新计算（不用缓存）
	 */
	public static void update(Context context, boolean reload) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, AlmanacWidgetProvider.class));
		// With no widget placed, no views are built and no data is computed.
		if (ids != null && ids.length > 0) {
			manager.updateAppWidget(ids, buildViews(context, reload));
		}
	}

	static RemoteViews buildViews(Context context, boolean reload) {
		Calendar today = Calendar.getInstance();
		// The third argument is the inverse of reload, so reload true bypasses the cache.
		List<AlmanacData> month = AlmanacDataHelper.getAlmanacList(context, today, !reload);
		// The month list is indexed from the 1st, so the 15th reads element 14.
		AlmanacData d = month.get(today.get(Calendar.DAY_OF_MONTH) - 1);
		// labels[0] and labels[1] prefix the yi and ji lines, and labels[2] prefixes the lunar
		// line.
		String[] labels = RegionStringProvider.getStringsByType(context, WidgetSettings.getCountry(context));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.alc_wdt_widget);
		views.setTextViewText(R.id.alc_wdt_solar, context.getString(R.string.alc_wdt_solar_day, d.solarStr, d.solarDay, d.weekCNStr));
		views.setTextViewText(R.id.alc_wdt_lunar, labels[2] + " " + d.lunarStr + " " + d.lunarDayStr);
		// Any # marks in the day's cyclical text are removed before display.
		views.setTextViewText(R.id.alc_wdt_ganzhi, d.cyclicalYearStr + " " + d.cyclicalMonthStr + " " + d.cyclicalDayStr.replace("#", ""));
		views.setTextViewText(R.id.alc_wdt_yi, labels[0] + " " + (d.yidata == null ? "" : d.yidata));
		views.setTextViewText(R.id.alc_wdt_ji, labels[1] + " " + (d.jidata == null ? "" : d.jidata));
		Intent intent = new Intent(context, WidgetSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent.
		views.setOnClickPendingIntent(R.id.alc_wdt_root, PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return views;
	}
}
