/*
 * Wraps DatePickerView and exposes its calendar type as 0 or 1, while the base class numbers the
 * types from 1.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;

import oms.mmc.widget.DatePickerView;
import oms.mmc.widget.WheelView;

/**
 * 公历/农历生辰选择（类型 0 公历，1 农历）
 */
public class LunarDatePicker extends DatePickerView {

	public LunarDatePicker(Context context) {
		super(context);
	}

	public LunarDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView getTypeWheelView() {
		return getTypeView();
	}

	/** 0 公历，1 农历 */
	public int getType() {
		// Maps base type 1 or 2 to 0 or 1.
		return getDateType() - 1;
	}

	/**
	 * 设置类型与日期；类型改变时按当前显示的日期换算到新的历法
	 */
	public void setDate(int type, int year, int month, int day, int hour) {
		// When the type changes, only setDateType runs: the year, month, day and hour passed in
		// are not applied, and the shown date is converted to the new calendar instead.
		if (type + 1 != getDateType()) {
			setDateType(type + 1);
		} else {
			// Keeps the current minute, since this method takes no minute.
			setDateTime(year, month, day, hour, getMinute());
		}
	}

	/**
	 * Adds the same listener to the year, month, day and hour wheels; the type wheel is not
	 * included.
	 */
	public void setOnWheelListener(WheelView.OnWheelScrollListener listener) {
		getYearWheelView().addListener(listener);
		getMonthWheelView().addListener(listener);
		getDayWheelView().addListener(listener);
		getHourView().addListener(listener);
	}
}
