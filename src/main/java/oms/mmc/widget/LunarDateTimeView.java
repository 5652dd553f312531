package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.util.CalendarUtils;

/**
 * 公历/农历日期时辰选择：DatePickerView 加上把所选日期换成公历并交给监听者。
 * 监听者拿到的 type 为 0 公历、1 农历；年月日总是公历（月从 1 开始），文字为所选历法的写法。
 */
public class LunarDateTimeView extends DatePickerView {

    /** 选定日期 */
    public interface LunarDateListener {
        void onDateSet(LunarDateTimeView view, int type, int year, int monthOfYear, int dayOfMonth,
                       int hourOfDay, String dateText);
    }

    /** 选定日期（最后一项为是否知道时辰） */
    public interface OnDateSetListener {
        void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour,
                       String dateText, boolean hourKnown);
    }

    public static final int TYPE_SOLAR = 0;
    public static final int TYPE_LUNAR = 1;

    private static final int DEFAULT_YEAR = 1990;

    public LunarDateTimeView(Context context) {
        this(context, null);
    }

    public LunarDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDateTime(DEFAULT_YEAR, 1, 1, 0, 0);
    }

    /** 把当前所选交给监听者（两个可为 null） */
    public void dispatchDate(LunarDateListener listener, OnDateSetListener setListener) {
        int year = getYear();
        int month = getMonthOfYear();
        int day = getDayOfMonth();
        int hour = getHourOfDay();
        int type;
        String text;
        Calendar solar;
        if (getDateType() == 2) {
            // 农历：有闰月的年份，闰月排在该月之后，滚轮序号要换回月份
            type = TYPE_LUNAR;
            int leapMonth = CalendarUtil.getLeapMonth(year);
            boolean isLeap = leapMonth > 0 && month == leapMonth + 1;
            if (leapMonth != 0 && month > leapMonth) {
                month--;
            }
            solar = CalendarUtil.lunarToSolar(year, isLeap ? month + 12 : month, day);
            text = CalendarUtils.formatLunarDate(getContext(), year, month, day, isLeap) + " "
                    + getResources().getStringArray(R.array.oms_mmc_time3)[hour];
        } else {
            type = TYPE_SOLAR;
            solar = Calendar.getInstance();
            solar.clear();
            solar.set(year, month - 1, day);
            text = CalendarUtils.formatDateWithWeek(getContext(), year, month, day, hour);
        }
        int sy = solar.get(Calendar.YEAR);
        int sm = solar.get(Calendar.MONTH) + 1;
        int sd = solar.get(Calendar.DAY_OF_MONTH);
        if (listener != null) {
            listener.onDateSet(this, type, sy, sm, sd, hour, text);
        }
        if (setListener != null) {
            setListener.onDateSet(this, type, sy, sm, sd, hour, text, true);
        }
    }
}
