/*
 * Answers which parts of the almanac get calculated. The country index and four feature switches
 * live in a preference file separate from WidgetConfig's, while the jieqi and festival switches
 * are read from WidgetConfig.
 */
package oms.mmc.plug.widget.settings;

import android.content.Context;
import android.content.SharedPreferences;

import oms.mmc.plug.widget.config.WidgetConfig;

/**
 * 黄历计算用到的设置
 */
public class WidgetSettings {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("alc_widget_settings", Context.MODE_PRIVATE);
	}

	/** 计算所用地区（alc_setting_region 序号），由 RegionUpdater 从设置中更新 */
	public static int getCountry(Context context) {
		// Defaults to index 0 until RegionUpdater copies a region in.
		return prefs(context).getInt("country", 0);
	}

	public static void setCountry(Context context, int country) {
		prefs(context).edit().putInt("country", country).apply();
	}

	public static boolean isJieQiCalcEnabled(Context context) {
		return WidgetConfig.isShowLunarJieqi(context);
	}

	public static boolean isFestivalEnabled(Context context) {
		return WidgetConfig.isShowHoliday(context);
	}

	/**
	 * These four switches default to true and are only read in this class.
	 */
	public static boolean isHuangLiEnabled(Context context) {
		return prefs(context).getBoolean("huangli", true);
	}

	public static boolean isFangWeiEnabled(Context context) {
		return prefs(context).getBoolean("fangwei", true);
	}

	public static boolean isChongShaEnabled(Context context) {
		return prefs(context).getBoolean("chongsha", true);
	}

	public static boolean isYiJiEnabled(Context context) {
		return prefs(context).getBoolean("yiji", true);
	}
}
