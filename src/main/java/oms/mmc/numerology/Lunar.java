/*
 * Wraps one library Solar and its Lunar, exposing Gregorian fields, lunar date fields and the four
 * pillars as sexagenary indexes 0..59. Each pillar is built from the library's stem and branch
 * indexes through cyclical; the static helpers split an index back into stem and branch and turn
 * it into text from string arrays.
 */
package oms.mmc.numerology;

import android.content.Context;
import android.content.res.Resources;

import com.nlf.calendar.Solar;

import java.util.Calendar;

import oms.mmc.R;

/**
 * 一个时刻的公历、农历与四柱干支（历法计算交给 cn.6tail lunar）。
 * 干支用六十甲子序号表示（0 = 甲子）；农历月 1..12，闰月为 月 + 12。
 */
public class Lunar {

	private final com.nlf.calendar.Lunar lunar;
	private final Solar solar;

	Lunar(Solar solar) {
		this.solar = solar;
		this.lunar = solar.getLunar();
	}

	/** 当前时刻 */
	public static Lunar getInstance() {
		return CalendarUtil.solarToLunar(Calendar.getInstance());
	}

	/** 由天干、地支序号求六十甲子序号 */
	static int cyclical(int gan, int zhi) {
		// Finds n in 0..59 with n % 10 = gan and n % 12 = zhi, which holds when gan and zhi have
		// the same parity. Example: gan 0, zhi 10 gives -50 + 60 = 10, and 10 % 10 = 0, 10 % 12 =
		// 10. The + 60 keeps the sum non-negative, since 6 * gan - 5 * zhi is at least -55.
		return (6 * gan - 5 * zhi + 60) % 60;
	}

	public static int getTianGanIndex(int cyclical) {
		return cyclical % 10;
	}

	public static int getDiZhiIndex(int cyclical) {
		return cyclical % 12;
	}

	/** 六十甲子序号的文字，如 甲子 */
	public static String getCyclicalString(Context context, int cyclical) {
		Resources res = context.getResources();
		return res.getStringArray(R.array.oms_mmc_tian_gan)[getTianGanIndex(cyclical)]
				+ res.getStringArray(R.array.oms_mmc_di_zhi)[getDiZhiIndex(cyclical)];
	}

	/** 农历日期文字，如 甲辰年正月初五 */
	public static String getLunarDateString(Context context, Lunar lunar) {
		Resources res = context.getResources();
		int month = lunar.getLunarMonth();
		// A leap month 13..24 indexes the leap-month array from 0: month 16 uses entry 3.
		String monthName = month > 12 ? res.getStringArray(R.array.oms_mmc_leap_month)[month - 13]
				: res.getStringArray(R.array.oms_mmc_lunar_month)[month - 1];
		String dayName = res.getStringArray(R.array.oms_mmc_lunar_day)[lunar.getLunarDay() - 1];
		return context.getString(R.string.oms_mmc_lunar_date_format,
				getCyclicalString(context, lunar.getCyclicalYear()), monthName, dayName);
	}

	public int getLunarYear() {
		return lunar.getYear();
	}

	/** 1..12，闰月为 月 + 12 */
	public int getLunarMonth() {
		int m = lunar.getMonth();
		// The library gives a leap month as a negative number; -4 becomes 16.
		return m < 0 ? -m + 12 : m;
	}

	public int getLunarDay() {
		return lunar.getDay();
	}

	/** 年柱（按农历年，正月初一换年） */
	public int getCyclicalYear() {
		return cyclical(lunar.getYearGanIndex(), lunar.getYearZhiIndex());
	}

	/** 月柱（按节气换月） */
	public int getCyclicalMonth() {
		return cyclical(lunar.getMonthGanIndex(), lunar.getMonthZhiIndex());
	}

	public int getCyclicalDay() {
		return cyclical(lunar.getDayGanIndex(), lunar.getDayZhiIndex());
	}

	public int getCyclicalTime() {
		return cyclical(lunar.getTimeGanIndex(), lunar.getTimeZhiIndex());
	}

	public int getSolarYear() {
		return solar.getYear();
	}

	/** 1..12 */
	public int getSolarMonth() {
		return solar.getMonth();
	}

	public int getSolarDay() {
		return solar.getDay();
	}

	public int getSolarHour() {
		return solar.getHour();
	}

	public int getSolarMinute() {
		return solar.getMinute();
	}
}
