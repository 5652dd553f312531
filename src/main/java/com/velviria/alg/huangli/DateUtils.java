/*
 * Tells whether two Calendars share a date by comparing only their year and day-of-year fields.
 */
package com.velviria.alg.huangli;

import java.util.Calendar;

public class DateUtils {

	/** 是否同一天 */
	public static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
