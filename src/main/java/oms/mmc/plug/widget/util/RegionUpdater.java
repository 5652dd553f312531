/*
 * Copies WidgetConfig's region index into WidgetSettings' country; until this runs, calculations
 * keep the older country.
 */
package oms.mmc.plug.widget.util;

import android.app.Activity;

import oms.mmc.plug.widget.config.WidgetConfig;
import oms.mmc.plug.widget.settings.WidgetSettings;

/**
 * 把设置中选择的地区用于黄历和节日计算
 */
public class RegionUpdater {

	public static void update(Activity activity) {
		WidgetSettings.setCountry(activity, WidgetConfig.getRegion(activity));
	}
}
