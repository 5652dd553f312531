/*
 * Wraps one 6tail Lunar date and adds static helpers that work on sexagenary indexes. cyclical
 * builds an index from 干 and 支 numbers, and % 10 and % 12 split it back. Text comes from the
 * LunarStrings tables passed in or from the library's own tables.
 */
package com.velviria.alg.lunar;

import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.util.Calendar;

import oms.mmc.plug.widget.data.LunarStrings;

/**
 * 农历日期及干支、节气等文字（历法计算交给 cn.6tail lunar）。
 * 干支序号为六十甲子序号，0 = 甲子；农历月 13 以上为闰月（闰 n 月 = n + 12）。
 */
public class Lunar {

	private static final String[] TIAN_GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

	private final com.nlf.calendar.Lunar lunar;

	public Lunar(com.nlf.calendar.Lunar lunar) {
		this.lunar = lunar;
	}

	/** 公历转农历（含时辰） */
	public static Lunar solarToLunar(Calendar calendar) {
		return new Lunar(Solar.fromCalendar(calendar).getLunar());
	}

	/** 时辰的六十甲子序号 */
	public int getCyclicalTime() {
		return cyclical(lunar.getTimeGanIndex(), lunar.getTimeZhiIndex());
	}

	/** 由天干、地支序号求六十甲子序号 */
	public static int cyclical(int gan, int zhi) {
		// Needs 干 and 支 of the same parity. For example, 甲 (0) with 戌 (10) gives (0 - 50 + 60) %
		// 60 = 10; the +60 keeps valid pairs non-negative.
		return (6 * gan - 5 * zhi + 60) % 60;
	}

	public static int getTianGanIndex(int cyclical) {
		return cyclical % 10;
	}

	public static int getDiZhiIndex(int cyclical) {
		return cyclical % 12;
	}

	public static String getTianGanString(int cyclical) {
		return TIAN_GAN[getTianGanIndex(cyclical)];
	}

	public static String getCyclicalString(int cyclical, LunarStrings strings) {
		return strings.tianGan[getTianGanIndex(cyclical)] + strings.diZhi[getDiZhiIndex(cyclical)];
	}

	public static String getAnimal(int zhi, LunarStrings strings) {
		return strings.animals[zhi];
	}

	public static String getNaYingWuXingFromCyclica(int cyclical, LunarStrings strings) {
		// Turns the index into its 干支 name through LunarUtil.JIA_ZI, then reads that name's 纳音
		// from LunarUtil.NAYIN.
		return LunarUtil.NAYIN.get(LunarUtil.JIA_ZI[cyclical]);
	}

	/** 节气序号 0 = 小寒 ... 23 = 冬至，偶数为节，奇数为气 */
	public static String getJieQiString(int jieqi, LunarStrings strings) {
		return strings.jieQi[jieqi];
	}

	public static String getLunarDayString(int day, LunarStrings strings) {
		return strings.lunarDays[day - 1];
	}

	public static String getLunarMonthString(int month, LunarStrings strings) {
		// Values of 13 and up index leapMonths, e.g. 14 gives leapMonths[1].
		return month > 12 ? strings.leapMonths[month - 13] : strings.lunarMonths[month - 1];
	}

	/** 如 二〇二四 */
	public static String getLunarYearString(int year) {
		String digits = "〇一二三四五六七八九";
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(year).toCharArray()) {
			// Each decimal digit picks the character at the same position in digits.
			sb.append(digits.charAt(c - '0'));
		}
		return sb.toString();
	}

	/** 如 二〇二四年闰二月初一 */
	public static String getLunarDateString(Lunar lunar) {
		return lunar.lunar.toString();
	}

	/** 时辰序号：0 = 子时(23 点前) ... 11 = 亥时，12 = 晚子时(23 点) */
	public static int getLunarTime(int hour) {
		// Hours pair up by (hour + 1) / 2: 0 gives 0, 1 and 2 give 1, 22 gives 11, and 23 gives
		// 12.
		return (hour + 1) / 2;
	}
}
