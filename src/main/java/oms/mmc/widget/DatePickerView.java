/*
 * Compound view of six wheels (calendar type, year, month, day, hour, minute) for picking a date
 * and time in the solar calendar (dateType 1) or the lunar one (dateType 2). Each wheel change and
 * each finished scroll re-reads all wheels and calls setDateTime. That call rebuilds the month
 * list, recounts the days of the chosen month, clamps the day and moves the wheels back into
 * place. MonthAdapter swaps between the solar list, the plain lunar list and a lunar list with the
 * year's leap month inserted, using CalendarUtil for leap months and month lengths. setDateType
 * converts the shown date between calendars, and dateOpts chooses which columns are visible.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.widget.wheel.AbstractWheelTextAdapter;
import oms.mmc.widget.wheel.ArrayWheelAdapter;
import oms.mmc.widget.wheel.NumericWheelAdapter;

public class DatePickerView extends FrameLayout implements WheelView.OnWheelChangeListener, WheelView.OnWheelScrollListener {

	private WheelView typeView;
	private WheelView yearView;
	private MonthAdapter monthAdapter;
	private WheelView monthView;
	private WheelView dayView;
	private WheelView hourView;
	private WheelView minuteView;
	private ArrayWheelAdapter<String> dateTypeAdapter;
	private NumericWheelAdapter yearAdapter;
	private ArrayWheelAdapter<String> dayAdapter;
	private ArrayWheelAdapter<String> hourAdapter;
	private NumericWheelAdapter minuteAdapter;
	/**
	 * Month entries carry their month number as value, from 1 to the array length; a leap entry
	 * added by MonthAdapter uses leapMonth + 12.
	 */
	private MonthItem[] solarMonths;
	private MonthItem[] lunarMonths;
	private String[] days;
	private String[] lunarDays;

	private int dateType = 1;
	/**
	 * One hex digit per column; the default sets every digit to f except the last, so the minute
	 * wheel starts hidden.
	 */
	private long dateOpts = 0xfffff0;

	public DatePickerView(Context context) {
		this(context, null);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		initViews();
	}

	private void refreshVisibility() {

		// A column is visible only when its whole digit is f, e.g. 0x0fff00 shows year, month and
		// day and hides type, hour and minute.
		setViewVisible(typeView, (dateOpts & 0xf00000) == 0xf00000);
		setViewVisible(yearView, (dateOpts & 0xf0000) == 0xf0000);
		setViewVisible(monthView, (dateOpts & 0xf000) == 0xf000);
		setViewVisible(dayView, (dateOpts & 0xf00) == 0xf00);
		setViewVisible(hourView, (dateOpts & 0xf0) == 0xf0);
		setViewVisible(minuteView, (dateOpts & 0xf) == 0xf);
	}

	private void setViewVisible(View view, boolean isVisible) {
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the first count labels of the solar or lunar day list; a count above the source
	 * length makes arraycopy throw, and a negative count fails at allocation.
	 */
	private String[] getDayItems(int count) {
		String[] items = new String[count];
		String[] source = dateType == 1 ? days : lunarDays;
		System.arraycopy(source, 0, items, 0, items.length);
		return items;
	}

	private void initViews() {
		inflate(getContext(), R.layout.oms_mmc_base_timepicker, this);

		Context context = getContext();
		final Resources resources = context.getResources();

		typeView = (WheelView) findViewById(R.id.alc_timepick_type);
		yearView = (WheelView) findViewById(R.id.alc_timepick_year);
		monthView = (WheelView) findViewById(R.id.alc_timepick_month);
		dayView = (WheelView) findViewById(R.id.alc_timepick_day);
		hourView = (WheelView) findViewById(R.id.alc_timepick_hour);
		minuteView = (WheelView) findViewById(R.id.alc_timepick_minute);

		refreshVisibility();

		String[] months = resources.getStringArray(R.array.oms_mmc_calendar_month);
		solarMonths = new MonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			solarMonths[i] = new MonthItem(months[i], i + 1);
		}

		months = resources.getStringArray(R.array.oms_mmc_lunar_month);
		lunarMonths = new MonthItem[months.length];
		for (int i = 0; i < months.length; i++) {
			lunarMonths[i] = new MonthItem(months[i], i + 1);
		}

		days = new String[31];
		String dayString = resources.getString(R.string.oms_mmc_day);
		for (int i = 1; i <= 31; i++) {
			days[i - 1] = String.valueOf(i) + dayString;
		}

		lunarDays = resources.getStringArray(R.array.oms_mmc_lunar_day);

		dateTypeAdapter = new ArrayWheelAdapter<String>(context, resources.getStringArray(R.array.oms_mmc_date_type));
		// Years run from 1901 to 2049, so a wheel index maps to year index + 1901 throughout the
		// class.
		yearAdapter = new NumericWheelAdapter(context, 1901, 2049);
		monthAdapter = new MonthAdapter(context);

		// Starts empty; the day list is filled only when setDateTime runs, through setDate or a
		// wheel event.
		dayAdapter = new ArrayWheelAdapter<String>(getContext(), new String[] {});

		String[] times = resources.getStringArray(R.array.oms_mmc_time2);
		hourAdapter = new ArrayWheelAdapter<String>(context, times);
		minuteAdapter = new NumericWheelAdapter(context, 0, 59) {

			@Override
			public CharSequence getItemText(int index) {
				// The minimum is 0, so the index is the minute itself.
				return index + resources.getString(R.string.oms_mmc_minute);
			}
		};

		applyItemLayouts();

		typeView.setViewAdapter(dateTypeAdapter);
		typeView.setCurrentItem(dateType - 1);
		// All six wheels report to this view, so a change in any of them triggers a full recompute
		// in onChanged.
		typeView.addListener(this);

		yearView.setViewAdapter(yearAdapter);
		yearView.addListener(this);
		yearView.setCyclic(true);

		monthView.setViewAdapter(monthAdapter);
		monthView.addListener(this);
		monthView.setCyclic(true);

		dayView.setViewAdapter(dayAdapter);
		dayView.addListener(this);
		dayView.setCyclic(true);

		hourView.setViewAdapter(hourAdapter);
		hourView.addListener(this);
		hourView.setCyclic(true);

		minuteView.setViewAdapter(minuteAdapter);
		minuteView.addListener(this);
		minuteView.setCyclic(true);
	}

	private void applyItemLayouts() {
		int layoutRes = R.layout.oms_mmc_lunar_date_layout_item;
		int textRes = R.id.date_text;

		dateTypeAdapter.setItemResource(layoutRes);
		dateTypeAdapter.setItemTextResource(textRes);

		yearAdapter.setItemResource(layoutRes);
		yearAdapter.setItemTextResource(textRes);

		monthAdapter.setItemResource(layoutRes);
		monthAdapter.setItemTextResource(textRes);

		dayAdapter.setItemResource(layoutRes);
		dayAdapter.setItemTextResource(textRes);

		hourAdapter.setItemResource(layoutRes);
		hourAdapter.setItemTextResource(textRes);

		minuteAdapter.setItemResource(layoutRes);
		minuteAdapter.setItemTextResource(textRes);
	}

	/**
	 * Keeps the hour and minute currently shown and replaces only the date part.
	 */
	public void setDate(int year, int month, int day) {
		int h = getHourOfDay();
		int m = getMinute();

		setDateTime(year, month, day, h, m);
	}

	public void setDateTime(int year, int month, int day, int h, int m) {
		typeView.setCurrentItem(dateType - 1);

		// The lunar range ends a year earlier; only the wheel's upper bound moves, not the index
		// mapping.
		yearAdapter.setMaxValue(dateType == 1 ? 2049 : 2048);

		yearView.setCurrentItem(year - 1901);

		int maxDays = 0;
		if (dateType == 1) { // Solar
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			// Calendar.set is resolved lazily, so without day 1 a current day of 31 combined with
			// February would roll into March; with it, year 2024 and month 2 give 29 days.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthAdapter.resetMonths();
		} else { // Lunar
			int leapMonth = CalendarUtil.getLeapMonth(year);
			monthAdapter.setLeapMonth(leapMonth);
			// Leap months are encoded as leapMonth + 12, e.g. with leap month 4 the value 16
			// selects it and takes its length from getLeapMonthDays.
			boolean isLeap = (month > 12 && ((month - 12) == leapMonth));
			maxDays = isLeap ? CalendarUtil.getLeapMonthDays(year) : CalendarUtil.getLunarMonthDays(year, month);
		}

		// Finds the month by value, not position; a value missing from the current list, such as a
		// leap value in a year without that leap month, falls back to the first entry.
		monthView.setCurrentItem(monthAdapter.findMonthIndex(month));

		// Clamps a day that no longer exists, e.g. 31 moved into a 30-day month becomes 30.
		if (day > maxDays) {
			day = maxDays;
		}

		if (maxDays != -1) {
			dayAdapter.setItems(getDayItems(maxDays));
		}
		// Wheel positions are zero-based, so day d sits at index d - 1; hour and minute below use
		// their values directly as indexes.
		dayView.setCurrentItem(day - 1);

		hourView.setCurrentItem(h);
		minuteView.setCurrentItem(m);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the type from the wheel only; unlike setDateType it does not convert the other
		// columns, so the same numbers are read in the new calendar.
		dateType = typeView.getCurrentItem() + 1;

		// Takes the stored month value, so a lunar leap entry yields leapMonth + 12 rather than
		// its position.
		int month = monthAdapter.getMonth(monthView.getCurrentItem()).value;

		setDateTime(
				yearView.getCurrentItem() + 1901,
				month,
				dayView.getCurrentItem() + 1,
				hourView.getCurrentItem(),
				minuteView.getCurrentItem());
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		dateType = typeView.getCurrentItem() + 1;

		int month = monthAdapter.getMonth(monthView.getCurrentItem()).value;
		setDateTime(
				yearView.getCurrentItem() + 1901,
				month,
				dayView.getCurrentItem() + 1,
				hourView.getCurrentItem(),
				minuteView.getCurrentItem());
	}

	public int getDateType() {
		return dateType;
	}

	public AbstractWheelTextAdapter getDayAdapter() {
		return dayAdapter;
	}

	public int getDayOfMonth() {
		return dayView.getCurrentItem() + 1;
	}

	public WheelView getDayWheelView() {
		return dayView;
	}

	public AbstractWheelTextAdapter getHourAdapter() {
		return hourAdapter;
	}

	public int getHourOfDay() {
		return hourView.getCurrentItem();
	}

	public WheelView getHourView() {
		return hourView;
	}

	public int getMinute() {
		return minuteView.getCurrentItem();
	}

	public AbstractWheelTextAdapter getMinuteAdapter() {
		return minuteAdapter;
	}

	public WheelView getMinuteView() {
		return minuteView;
	}

	public AbstractWheelTextAdapter getMonthAdapter() {
		return monthAdapter;
	}

	/**
	 * Position-based: in a lunar year with a leap month, each entry from the leap one onward reads
	 * one higher than its month number, which setDateType corrects for.
	 */
	public int getMonthOfYear() {
		return monthView.getCurrentItem() + 1;
	}

	public WheelView getMonthWheelView() {
		return monthView;
	}

	public Calendar getTimeCalendar() {

		int year = getYear();
		int month = getMonthOfYear();
		int day = getDayOfMonth();
		int hour = getHourOfDay();
		int min = getMinute();

		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the result depends only on the five wheel
		// values.
		calendar.clear();
		// Calendar 的月份从0开始
		calendar.set(year, month - 1, day, hour, min);

		return calendar;
	}

	/**
	 * Epoch milliseconds for the selection, in the default time zone.
	 */
	public long getTimeInMillions() {
		return getTimeCalendar().getTimeInMillis();
	}

	public WheelView getTypeView() {
		return typeView;
	}

	public int getYear() {
		return yearView.getCurrentItem() + 1901;
	}

	public AbstractWheelTextAdapter getYearAdapter() {
		return yearAdapter;
	}

	public WheelView getYearWheelView() {
		return yearView;
	}

	/**
	 * 切换小时列的显示文字
	 * @param accurate   true 使用 oms_mmc_time2（默认），false 使用 oms_mmc_time3
	 */
	protected void setAccurateHour(boolean accurate) {

		Context c = getContext();
		String[] timeStrings = accurate ? c.getResources().getStringArray(
				R.array.oms_mmc_time2) : c.getResources().getStringArray(R.array.oms_mmc_time3);
		hourAdapter.setItems(timeStrings);
	}

	/**
	 * 日期显示项设置，每4位控制一列，从高位到低位依次为类型、年、月、日、时、分，值为0xf时显示
	 * 
	 * @param opts
	 */
	public void setDateOpts(long opts) {
		// Only visibility changes; hidden wheels keep their values and still feed the getters.
		dateOpts = opts;
		refreshVisibility();
	}

	public void setDateType(int type) {
		int prefDateType = this.dateType;
		this.dateType = type;
		// Nothing is converted when the type stays the same; the new type is stored first, so the
		// setDate call below already takes the branch for the target calendar.
		if (prefDateType != this.dateType) {
			if (prefDateType == 1) { // Solar -> Lunar
				Lunar lunar = CalendarUtil.solarToLunar(getYear(), getMonthOfYear(), getDayOfMonth());
				setDate(lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay());
			} else if (prefDateType == 2) { // Lunar -> Solar

				int year = getYear();
				int month = getMonthOfYear();
				int day = getDayOfMonth();

				int leapMonth = CalendarUtil.getLeapMonth(year);
				// With leap month 4, position 5 is the leap month: it is flagged, lowered to 4 and
				// passed as 16; position 6 becomes month 5, and positions up to 4 stay as they
				// are.
				boolean isLeap = (leapMonth > 0 && month == leapMonth + 1);
				if (leapMonth != 0 && month > leapMonth)
					month--;

                Calendar calendar = CalendarUtil.lunarToSolar(year, isLeap ? month + 12 : month, day);
                // Calendar months are zero-based, hence the + 1.
                setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
			}
		}
	}

	/**
	 * Holds the list shown by the month wheel and calls notifyDataChangedEvent after each swap so
	 * the wheel redraws.
	 */
	private class MonthAdapter extends AbstractWheelTextAdapter {

		private MonthItem[] months;
		private Context context;

		protected MonthAdapter(Context context) {
			super(context);
			this.context = context;
			// Chosen from dateType when the adapter is built; later swaps go through resetMonths
			// and setLeapMonth.
			this.months = dateType == 1 ? solarMonths : lunarMonths;
		}

		@Override
		public int getItemsCount() {
			return months != null ? months.length : 0;
		}

		@Override
		public CharSequence getItemText(int index) {
			// Out-of-range indexes give null text instead of throwing, while getMonth has no such
			// check.
			if (index >= 0 && months != null && index < months.length) {
				return months[index].name;
			}
			return null;
		}

		public MonthItem getMonth(int index) {
			return months[index];
		}

		public void resetMonths() {
			months = solarMonths;
			notifyDataChangedEvent();
		}

		public int findMonthIndex(int month) {
			for (int i = 0; i < months.length; i++) {
				if (months[i].value == month)
					return i;
			}
			return 0;
		}

		public void setLeapMonth(int leapMonth) {
			MonthItem[] tmps = null;
			if (leapMonth > 0) {
				// Needs twelve lunar months for the copies to fill the thirteen slots, e.g. leap
				// month 6 puts months 1 to 6 at indexes 0 to 5, the leap entry with value 18 at 6,
				// and months 7 to 12 at 7 to 12.
				tmps = new MonthItem[13];

				System.arraycopy(lunarMonths, 0, tmps, 0, leapMonth);

				String leapMonthName = context.getResources().getStringArray(R.array.oms_mmc_leap_month)[leapMonth - 1];
				tmps[leapMonth] = new MonthItem(leapMonthName, leapMonth + 12);

				System.arraycopy(lunarMonths, leapMonth, tmps, leapMonth + 1, lunarMonths.length - leapMonth);

			} else {
				// Zero or negative means no leap month, so the plain lunar list is shown.
				tmps = lunarMonths;
			}

			months = tmps;
			notifyDataChangedEvent();
		}
	}

	class MonthItem {
		String name;
		int value;

		public MonthItem(String name, int value) {
			this.name = name;
			this.value = value;
		}
	}
}
