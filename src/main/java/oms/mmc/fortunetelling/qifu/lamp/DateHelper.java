/*
 * Date arithmetic and formatting helpers using the device's default time zone and locale.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {

    /**
     * 加天数、减天数
     */
    public static Long addDays(Long time, int day) {
        Date nowDate = new Date(time);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(nowDate);
        // Adds calendar days, so crossing a daylight-saving change keeps the wall-clock time; a
        // negative day subtracts, and a null time throws on unboxing.
        calendar.add(Calendar.DATE, day);
        return calendar.getTimeInMillis();
    }

    public static String formatDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(date);
        String result = null;
        try {
            // A new formatter is built per call, so none is shared between threads; on failure
            // null is returned.
            result = simpleDateFormat.format(d);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 格式化时间
     */
    public static String formatDateWithPattern(long date, String partern) {
        // An invalid pattern throws from this constructor, outside the try, so it reaches the
        // caller instead of yielding null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(partern);
        Date d = new Date(date);
        String result = null;
        try {
            result = simpleDateFormat.format(d);
        } catch (Exception e) {
        }
        return result;
    }
}
