/*
 * Static conversions between Gregorian dates and the lunar calendar, built on the com.nlf.calendar
 * library, plus a whole-day difference. The library marks a leap month with a negative month
 * number while callers of this class use month + 12, so lunarToSolar and getLunarMonthDays convert
 * before calling it.
 */
package oms.mmc.numerology;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 公历、农历互换（历法计算交给 cn.6tail lunar）。农历月 1..12，闰月为 月 + 12。
 */
public class CalendarUtil {

	/** 公历时刻转农历 */
	public static Lunar solarToLunar(Calendar calendar) {
		// Calendar.MONTH is zero-based, hence the + 1.
		return new Lunar(Solar.fromYmdHms(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
	}

	/** 同 solarToLunar(Calendar) */
	public static Lunar toLunar(Calendar calendar) {
		return solarToLunar(calendar);
	}

	/** month 为 1..12 */
	public static Lunar solarToLunar(int year, int month, int day) {
		return new Lunar(Solar.fromYmd(year, month, day));
	}

	/** 农历转公历，month 为 1..12，闰月为 月 + 12；时间为当天 0 点 */
	public static Calendar lunarToSolar(int year, int month, int day) {
		// Leap month 16 becomes -4, the library's form for the leap fourth month; 1..12 pass
		// through unchanged.
		int m = month > 12 ? -(month - 12) : month;
		Solar solar = com.nlf.calendar.Lunar.fromYmd(year, m, day).getSolar();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The library's month is 1..12 while Calendar expects zero-based months, hence the - 1.
		calendar.set(solar.getYear(), solar.getMonth() - 1, solar.getDay(), 0, 0, 0);
		return calendar;
	}

	/** 该农历年闰几月，没有闰月为 0 */
	public static int getLeapMonth(int year) {
		return LunarYear.fromYear(year).getLeapMonth();
	}

	/** 该农历年闰月的天数，没有闰月为 0 */
	public static int getLeapMonthDays(int year) {
		int leap = getLeapMonth(year);
		// The library addresses the leap month by its negative number.
		return leap == 0 ? 0 : LunarMonth.fromYm(year, -leap).getDayCount();
	}

	/** 农历某月的天数（29 或 30），month 大于 12 时为闰月 */
	public static int getLunarMonthDays(int year, int month) {
		int m = month > 12 ? -(month - 12) : month;
		LunarMonth lm = LunarMonth.fromYm(year, m);
		return lm == null ? 0 : lm.getDayCount();
	}

	/** 从 start 到 end 相差的天数（按日期计，不看时分） */
	public static long daysBetween(Calendar start, Calendar end) {
		return epochDay(end) - epochDay(start);
	}

	private static long epochDay(Calendar c) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Only the date fields are copied into a UTC calendar, which has no daylight-saving
		// shifts, so each day is exactly 86,400,000 ms and the division gives a whole day number.
		// From 23:00 on 31 Jan to 01:00 on 1 Feb counts as 1 day.
		utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
	}
}
