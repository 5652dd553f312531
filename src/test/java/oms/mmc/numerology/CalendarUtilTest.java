/*
 * Robolectric tests of CalendarUtil conversions in both directions and of Lunar text formatting.
 * They are checked across 2023's leap second month and across the 2024 lunar new year. The ymd and
 * lunar helpers turn a result into a compact year-month-day string, so each assertion compares one
 * string.
 */
package oms.mmc.numerology;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** Solar and lunar dates both ways, across a leap month and across the lunar new year. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    private static String ymd(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so results look
        // like "2023-2-20".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String lunar(Lunar l) {
        // A leap month comes back as its number plus 12, so 14 is the leap second month.
        return l.getLunarYear() + "-" + l.getLunarMonth() + "-" + l.getLunarDay();
    }

    @Test
    public void acrossTheLeapMonth() {
        // The context supplies the resources that the Chinese date strings are read from.
        Context c = RuntimeEnvironment.getApplication();
        // 2023 has a leap 2nd month (written 2 + 12) between the 2nd and the 3rd
        assertEquals(2, CalendarUtil.getLeapMonth(2023));
        // Zero means the year has no leap month.
        assertEquals(0, CalendarUtil.getLeapMonth(2024));
        assertEquals("2023-2-20", ymd(CalendarUtil.lunarToSolar(2023, 2, 1)));
        // The leap month is asked for as 14. Lunar 2-1 falls on Feb 20 and its month has 30 days,
        // so the leap month starts on Mar 22.
        assertEquals("2023-3-22", ymd(CalendarUtil.lunarToSolar(2023, 14, 1)));
        assertEquals("2023-4-20", ymd(CalendarUtil.lunarToSolar(2023, 3, 1)));
        assertEquals(30, CalendarUtil.getLunarMonthDays(2023, 2));
        // The leap month has 29 days, so Mar 22 plus 29 days gives Apr 20, the first day of month
        // 3.
        assertEquals(29, CalendarUtil.getLeapMonthDays(2023));

        assertEquals("2023-2-30", lunar(CalendarUtil.solarToLunar(2023, 3, 21)));
        Lunar leap = CalendarUtil.solarToLunar(2023, 3, 22);
        assertEquals("2023-14-1", lunar(leap));
        assertEquals("2023-14-29", lunar(CalendarUtil.solarToLunar(2023, 4, 19)));
        assertEquals("2023-3-1", lunar(CalendarUtil.solarToLunar(2023, 4, 20)));
        assertEquals("癸卯年闰二月初一", Lunar.getLunarDateString(c, leap));
    }

    @Test
    public void acrossTheLunarNewYear() {
        Context c = RuntimeEnvironment.getApplication();
        Calendar eve = Calendar.getInstance();
        // clear() zeroes every field, so no seconds or milliseconds from the current time reach
        // the conversion.
        eve.clear();
        // 23:00 on Feb 9 must still map to the 30th of the last month, not to the new year.
        eve.set(2024, Calendar.FEBRUARY, 9, 23, 0);
        Lunar last = CalendarUtil.solarToLunar(eve);
        assertEquals("2023-12-30", lunar(last));
        // the year's stem and branch turn at the new year, not at 立春 (Feb 4)
        assertEquals("癸卯", Lunar.getCyclicalString(c, last.getCyclicalYear()));
        assertEquals("癸卯年腊月三十", Lunar.getLunarDateString(c, last));

        Lunar first = CalendarUtil.solarToLunar(2024, 2, 10);
        assertEquals("2024-1-1", lunar(first));
        assertEquals("甲辰", Lunar.getCyclicalString(c, first.getCyclicalYear()));
        assertEquals("甲辰年正月初一", Lunar.getLunarDateString(c, first));

        // The last day of lunar year 2023 falls in solar year 2024.
        assertEquals("2024-2-9", ymd(CalendarUtil.lunarToSolar(2023, 12, 30)));
        assertEquals("2024-2-10", ymd(CalendarUtil.lunarToSolar(2024, 1, 1)));
    }
}
