/*
 * Formats a calendar as a holiday-file date key; Locale.US keeps the digits ASCII.
 */
package oms.mmc.plug.widget.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 节假日文件(h年份.txt)里的日期写法：2015 年的文件用 20150101，2016 年起用 2016-01-01
 */
public class DateTags {

	/**
	 * Each call creates a new formatter, so none is shared between threads.
	 */
	public static String getTag2015(Calendar calendar) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
	}

	public static String getTag2016(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}
}
