/*
 * Stores the widget's display settings in one private preference file. Four values are indexes
 * into string-array resources, one is a Calendar day-of-week number and two are switches. Each
 * getter has its own default, and each setter writes a single key with apply. WidgetSettings reads
 * the two switches to decide what the almanac calculation includes.
 */
package oms.mmc.plug.widget.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 小部件设置（设置对话框读写）
 */
public class WidgetConfig {
	/**
	 * Package-private so other classes in this package can open the same file.
	 */
	static final String PREFS = "alc_widget_config";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void putInt(Context context, String key, int value) {
		// apply commits in the background, while later getters in this process already see the new
		// value.
		prefs(context).edit().putInt(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** 字体，数组 alc_setting_font 的序号 */
	public static int getFont(Context context) {
		return prefs(context).getInt("font", 0);
	}

	public static void setFont(Context context, int font) {
		putInt(context, "font", font);
	}

	/** 字号，数组 alc_setting_font_size 的序号 */
	public static int getFontSize(Context context) {
		// The default 1 selects the second size entry, not the first.
		return prefs(context).getInt("font_size", 1);
	}

	public static void setFontSize(Context context, int size) {
		putInt(context, "font_size", size);
	}

	/** 语言，数组 alc_setting_language 的序号 */
	public static int getLanguage(Context context) {
		return prefs(context).getInt("language", 0);
	}

	public static void setLanguage(Context context, int language) {
		putInt(context, "language", language);
	}

	/** 地区，数组 alc_setting_region 的序号 */
	public static int getRegion(Context context) {
		return prefs(context).getInt("region", 0);
	}

	public static void setRegion(Context context, int region) {
		putInt(context, "region", region);
	}

	/** 每周第一天：1 周日，2 周一，7 周六（同 Calendar.DAY_OF_WEEK） */
	public static int getWeekFirst(Context context) {
		// The default 1 means Sunday.
		return prefs(context).getInt("week_first", 1);
	}

	public static void setWeekFirst(Context context, int weekFirst) {
		putInt(context, "week_first", weekFirst);
	}

	/** 显示农历和节气 */
	public static boolean isShowLunarJieqi(Context context) {
		// Both switches default to on when never set.
		return prefs(context).getBoolean("show_lunar_jieqi", true);
	}

	public static void setShowLunarJieqi(Context context, boolean show) {
		putBoolean(context, "show_lunar_jieqi", show);
	}

	/** 显示节假日 */
	public static boolean isShowHoliday(Context context) {
		return prefs(context).getBoolean("show_holiday", true);
	}

	public static void setShowHoliday(Context context, boolean show) {
		putBoolean(context, "show_holiday", show);
	}
}
