/*
 * Checks AlmanacDataHelper's month lists against the com.nlf.calendar lunar library, using the
 * Solar and Lunar values for each day as the reference. The tests cover the daily ganzhi, nayin,
 * week and clash text, and that a repeated request returns the same list object. They cover which
 * label a day gets (festival, solar term, lunar month start or lunar day), including leap months
 * found by searching forward from the current year. The last test checks FeastReader's per-region,
 * per-year holiday lines and how the chosen region changes a month's festivals. The region is set
 * to 0 and the helper released before and after every test, because both are shared between calls.
 */
package oms.mmc.plug.widget.data;

import android.app.Application;
import android.content.res.Resources;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.velviria.feast.core.Feast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oms.mmc.plug.widget.modul.R;
import oms.mmc.plug.widget.settings.WidgetSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlmanacDataTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WidgetSettings.setCountry(app, 0);
        AlmanacDataHelper.release(app);
    }

    @After
    public void tearDown() {
        WidgetSettings.setCountry(app, 0);
        AlmanacDataHelper.release(app);
    }

    /**
     * clear() zeroes the time fields so the result is midnight, and month1 is 1-based; for
     * example, day(2016, 10, 1) sets MONTH to 9.
     */
    private static Calendar day(int year, int month1, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month1 - 1, day);
        return c;
    }

    private static Solar leapMonthStart(int year) {
        // getLeapMonth gives the leap month's number, and its negation addresses that leap month,
        // as the label test's m < 0 branch also relies on. The month's first Julian day is then
        // turned back into a Gregorian date.
        return Solar.fromJulianDay(LunarMonth.fromYm(year, -LunarYear.fromYear(year).getLeapMonth()).getFirstJulianDay());
    }

    /** 从 year 起第一个有闰月（或闰正月）、且闰月初一没有节日和节气的农历年 */
    private static int nextLeapYear(int year, boolean firstMonth) {
        // Has no upper bound and returns only when a matching year is found. A leap month's first
        // day with no festival and no solar term is required so that its label must be the leap
        // month name.
        for (; ; year++) {
            int leap = LunarYear.fromYear(year).getLeapMonth();
            // Years with no leap month are skipped, and when firstMonth is set only a leap first
            // month (number 1) is accepted.
            if (leap == 0 || (firstMonth && leap != 1)) {
                continue;
            }
            Solar s = leapMonthStart(year);
            if (s.getFestivals().isEmpty() && s.getLunar().getFestivals().isEmpty() && s.getLunar().getJieQi().isEmpty()) {
                return year;
            }
        }
    }

    @Test
    public void monthListGivesEachDayItsGanzhiAndAlmanac() {
        Calendar today = Calendar.getInstance();
        List<AlmanacData> month = AlmanacDataHelper.getAlmanacList(app, today, false);

        // One entry per day of the month, for example 30 entries in April.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month.size());
        for (AlmanacData d : month) {
            // solarMonth is 0-based, hence the +1 before asking the library for that date.
            com.nlf.calendar.Lunar l = Solar.fromYmd(d.solarYear, d.solarMonth + 1, d.solarDay).getLunar();
            assertEquals(l.getDayGan() + "#" + l.getDayZhi(), d.cyclicalDayStr);
            assertEquals(l.getMonthInGanZhi(), d.cyclicalMonthStr);
            // Every day carries the same heading, which is the year and 1-based month of the
            // requested month.
            assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", d.solarStr);
            assertEquals("星期" + l.getWeekInChinese(), d.weekCNStr);
            assertEquals(l.getDayNaYin(), d.nayinwuxingStr);
            // Uses contains rather than equals, so the string may hold more text around the clash
            // and sha part.
            assertTrue(d.animalzcStr, d.animalzcStr.contains("冲" + l.getDayChongShengXiao() + " 煞" + l.getDaySha()));
            assertNotNull(d.yidata);
            assertNotNull(d.jidata);
            assertEquals(23, d.shichenjixiongStr.length());
        }
        // 缓存：小部件再取同一月时用缓存
        assertTrue(month == AlmanacDataHelper.getAlmanacList(app, today, true));
    }

    @Test
    public void labelsFollowFestivalThenSolarTermThenLunarDayAcrossLeapMonths() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Both years may be the same when the first leap year has a leap first month. Each pass
        // still counts one leap start, so the count of two stays right.
        int anyLeap = nextLeapYear(year, false), leapFirst = nextLeapYear(year, true);
        Resources res = app.getResources();
        String[] lunarDays = res.getStringArray(R.array.oms_mmc_lunar_day);
        String[] months = res.getStringArray(R.array.oms_mmc_lunar_month);
        String[] leapMonths = res.getStringArray(R.array.oms_mmc_leap_month);

        int[] seen = new int[4];
        for (int y : new int[]{anyLeap, leapFirst}) {
            Solar first = leapMonthStart(y);
            // Requests the whole Gregorian month that holds the leap month's first day.
            Calendar cal = day(first.getYear(), first.getMonth(), 1);
            List<AlmanacData> month = AlmanacDataHelper.getAlmanacList(app, cal, false);
            if (y == leapFirst) {
                // The list is indexed by Gregorian day, so a leap start on the 21st is at index
                // 20.
                assertEquals("闰正月", month.get(first.getDay() - 1).lunarDayStr);
            }
            assertEquals(cal.getActualMaximum(Calendar.DAY_OF_MONTH), month.size());
            for (AlmanacData d : month) {
                Solar s = Solar.fromYmd(d.solarYear, d.solarMonth + 1, d.solarDay);
                com.nlf.calendar.Lunar l = s.getLunar();
                List<String> feasts = new ArrayList<String>(s.getFestivals());
                feasts.addAll(l.getFestivals());
                String term = l.getJieQi();
                // Only days whose label is unambiguous are checked: one festival and no term, a
                // term and no festival, a plain first lunar day, or a plain other day. Days with
                // several festivals, or with a festival and a term, are left to the scan below.
                if (feasts.size() == 1 && term.isEmpty()) {
                    assertEquals(d.toString(), feasts.get(0), d.lunarDayStr);
                    seen[0]++;
                } else if (feasts.isEmpty() && !term.isEmpty()) {
                    assertEquals(d.toString(), term, d.lunarDayStr);
                    seen[1]++;
                } else if (feasts.isEmpty() && l.getDay() == 1) {
                    int m = l.getMonth();
                    // A leap month number m is negative and picks leapMonths[-m - 1]; for example,
                    // m = -4 gives leapMonths[3]. Ordinary months use months[m - 1].
                    assertEquals(d.toString(), m < 0 ? leapMonths[-m - 1] : months[m - 1], d.lunarDayStr);
                    // seen[2] counts leap month starts and seen[3] counts ordinary month starts.
                    // Each of the two months holds one leap start, so seen[2] must end at 2.
                    seen[m < 0 ? 2 : 3]++;
                } else if (feasts.isEmpty()) {
                    assertEquals(d.toString(), lunarDays[l.getDay() - 1], d.lunarDayStr);
                    assertTrue(d.isLunarDay);
                }
            }
        }
        // 两个月里都有节气和闰月初一
        assertTrue(Arrays.toString(seen), seen[1] >= 2 && seen[2] == 2);

        // 同一天有节日和节气：公众假日显示节日，其它节日让给节气
        boolean holidayFirst = false, termFirst = false;
        // The scan goes year by year from 1990 until both outcomes have appeared; the year check
        // runs only after all twelve months are done. Days stop at 28 so every month has them.
        for (int y = 1990; !(holidayFirst && termFirst); y++) {
            for (int m = 1; m <= 12; m++) {
                for (int dd = 1; dd <= 28; dd++) {
                    Solar s = Solar.fromYmd(y, m, dd);
                    if (s.getLunar().getJieQi().isEmpty() || s.getFestivals().size() + s.getLunar().getFestivals().size() == 0) {
                        continue;
                    }
                    // Builds the list from the 1st of the month and picks index dd - 1 for the day
                    // being checked.
                    AlmanacData d = AlmanacDataHelper.getAlmanacList(app, day(y, m, 1), false).get(dd - 1);
                    Feast top = d.festivalList.get(0);
                    // When the first festival is a holiday its name wins the label, otherwise the
                    // solar term does.
                    boolean holiday = top.festivalType == Feast.TYPE_HOLIDAY;
                    assertEquals(d.toString(), holiday ? top.name : s.getLunar().getJieQi(), d.lunarDayStr);
                    holidayFirst |= holiday;
                    termFirst |= !holiday;
                }
            }
        }
    }

    @Test
    public void regionalHolidayLinesComeFromTheYearFileOfTheChosenRegion() {
        WidgetSettings.setCountry(app, 0);
        // Regions 0 and 2 have no holiday lines for 2016.
        assertTrue(FeastReader.readFeastLines(app, 2016).isEmpty());
        WidgetSettings.setCountry(app, 2);
        assertTrue(FeastReader.readFeastLines(app, 2016).isEmpty());

        WidgetSettings.setCountry(app, 3);
        List<String> taiwan = FeastReader.readFeastLines(app, 2016);
        // Each line is the date as yyyy-MM-dd followed directly by the name.
        assertEquals(7, taiwan.size());
        assertEquals("2016-01-01开国纪念日", taiwan.get(0));
        assertEquals("2016-10-10国庆日", taiwan.get(6));
        // A year with no lines gives an empty list, so the lines are kept per year.
        assertTrue(FeastReader.readFeastLines(app, 1990).isEmpty());

        WidgetSettings.setCountry(app, 5);
        List<String> malaysia = FeastReader.readFeastLines(app, 2016);
        assertEquals(Arrays.asList("2016-02-08农历新年", "2016-05-01劳动节", "2016-08-31国庆日", "2016-12-25圣诞节"), malaysia);

        // 台湾：只有文件里的节日，算出的大陆节日(10 月 1 日国庆节)不显示
        WidgetSettings.setCountry(app, 3);
        // Released after the region changes, so the month is rebuilt with region 3's holidays.
        AlmanacDataHelper.release(app);
        List<AlmanacData> october = AlmanacDataHelper.getAlmanacList(app, day(2016, 10, 1), false);
        // Index 9 is 10 October, which takes its label from the region's file.
        assertEquals("国庆日", october.get(9).lunarDayStr);
        assertEquals(1, october.get(9).festivalList.size());
        // Index 0 is 1 October, which has no festival under region 3.
        assertTrue(october.get(0).festivalList.isEmpty());
        assertFalse("国庆节".equals(october.get(0).lunarDayStr));

        // 大陆：10 月 1 日是国庆节，10 月 10 日没有节日
        WidgetSettings.setCountry(app, 0);
        // The release is repeated for region 0, so the month is rebuilt again with the computed
        // festivals.
        AlmanacDataHelper.release(app);
        october = AlmanacDataHelper.getAlmanacList(app, day(2016, 10, 1), false);
        assertEquals("国庆节", october.get(0).lunarDayStr);
        assertTrue(october.get(9).festivalList.isEmpty());
    }
}
