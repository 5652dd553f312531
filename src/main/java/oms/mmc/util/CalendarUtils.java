/*
 * Formats dates as text: today as yyyyMMdd, and Gregorian or lunar dates filled into format-string
 * resources, with month and day names looked up in string arrays.
 */
package oms.mmc.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.mmc.R;

public class CalendarUtils {

	/**
	 * 获取当前时间字符串(格式yyyyMMdd)
	 * @return
	 */
	public static String getCurrentDateString(){
		// Stays null if formatting throws, so callers can receive null.
		String str = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		try{
			str = sdf.format(date);
		}catch(Exception e){ }
		return str;
	}
	
	public static String formatDate(Context ctx, int year, int month, int day){
		String m = "";
		// Month is 1-based. An out-of-range value leaves the month name empty instead of indexing
		// the array, so month 13 gives "".
		if(month >= 1 && month <= 12){
			m = ctx.getResources().getStringArray(R.array.oms_mmc_calendar_month)[month - 1];
		}
		String d = String.valueOf(day);
		return ctx.getString(R.string.oms_mmc_date_calendar_format, year, m, d);
	}
	
	public static String formatDateWithWeek(Context ctx, int year, int month, int day, int weekOfMonth){
		String m = "";
		if(month >= 1 && month <= 12){
			m = ctx.getResources().getStringArray(R.array.oms_mmc_calendar_month)[month - 1];
		}
		String d = String.valueOf(day);
		return ctx.getString(R.string.oms_mmc_date_calendar_format2, year, m, d,weekOfMonth);
	}
	
	public static String formatLunarDate(Context ctx, int year, int month, int day, boolean leap){
		// There is no range check here, so month and day must be 1-based and within the arrays or
		// indexing throws. Leap picks the leap-month array.
		String monthName = leap ? ctx.getResources().getStringArray(R.array.oms_mmc_leap_month)[month - 1] : ctx.getResources()
				.getStringArray(R.array.oms_mmc_lunar_month)[month - 1];
		String dayName = ctx.getResources().getStringArray(R.array.oms_mmc_lunar_day)[day - 1];
		return ctx.getString(R.string.oms_mmc_date_lunar_format, year, monthName, dayName);
	}
	
}
