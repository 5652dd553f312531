/*
 * Builds a birthday text from epoch milliseconds: the solar date with its hour from CalendarUtils,
 * then the lunar date from CalendarUtil.solarToLunar, both filled into the oms_mmc_birthday_format
 * string.
 */
package oms.mmc.calendar;

import android.content.Context;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.util.CalendarUtils;

/**
 * 出生日期的文字：公历日期时辰加农历日期。
 */
public class LunarCalendar {

	/** 如 公历1990年1月1日 5时（农历己巳年腊月初五） */
	public static String formatDate(Context context, long millis) {
		// Calendar.getInstance uses the device's default time zone, so the same millis can give a
		// different date or hour on another device.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Calendar.MONTH counts from zero, so one is added; January becomes 1.
		String solar = CalendarUtils.formatDateWithWeek(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
		Lunar lunar = CalendarUtil.solarToLunar(c);
		return context.getString(R.string.oms_mmc_birthday_format, solar, Lunar.getLunarDateString(context, lunar));
	}

	/** 同 formatDate */
	public static String getDateText(Context context, long millis) {
		return formatDate(context, millis);
	}
}
