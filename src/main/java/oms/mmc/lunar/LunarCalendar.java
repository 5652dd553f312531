package oms.mmc.lunar;

/**
 * 旧包名下的同一个日期文字类，见 oms.mmc.calendar.LunarCalendar。
 */
public class LunarCalendar extends oms.mmc.calendar.LunarCalendar {
}
