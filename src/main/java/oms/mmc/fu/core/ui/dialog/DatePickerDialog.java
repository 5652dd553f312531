/*
 * Dialog around a LunarDatePicker for choosing a birth date and hour in solar (type 0) or lunar
 * (type 1) mode. The type wheel is hidden, and two buttons switch the mode while keeping the
 * picked numbers. On confirm the dialog closes and hands the result to the listener. A solar pick
 * passes as is with a formatted string; a lunar pick is formatted as lunar text, then converted to
 * a solar year, month and day. The constructor loads today's date in the default mode, and confirm
 * calls the listener without a null check.
 */
package oms.mmc.fu.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.view.LunarDatePicker;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.util.AppUtil;
import oms.mmc.util.CalendarUtils;
import oms.mmc.util.UtilBase;
import oms.mmc.widget.FullScreenDialog;
import oms.mmc.widget.WheelView;

public class DatePickerDialog extends FullScreenDialog implements WheelView.OnWheelScrollListener {

	private LunarDatePicker datePicker;
	/**
	 * 设置生辰选择后回转监听
	 */
	private OnDatePickedListener listener;

	public DatePickerDialog(final Context context, final int def, OnDatePickedListener listener) {
		super(context, R.style.OMSMMCDialog);
		setLayout(R.layout.fy_layout_fu_dialog_datepicker);
		
		if (context instanceof Activity) {
		    Activity ac = ((Activity)context);
		    
            // Only when shown from an Activity is the window widened, to the screen width less
            // 10dp.
            final Display d = ac.getWindowManager().getDefaultDisplay(); 
			WindowManager.LayoutParams param = getWindow().getAttributes();
			param.width = d.getWidth() - AppUtil.dpToPx(context, 10.0f);
			getWindow().setAttributes(param);
		}

		View.OnClickListener clk = new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (v.getId() == R.id.fy_fu_dialog_picker_lunar) {
					// 1: 农历
					datePicker.setDate(1
							, datePicker.getYear()
							, datePicker.getMonthOfYear()
							, datePicker.getDayOfMonth()
							, datePicker.getHourOfDay());

				} else if (v.getId() == R.id.fy_fu_dialog_picker_solar) {
					// 0: 公历
					datePicker.setDate(0
							, datePicker.getYear()
							, datePicker.getMonthOfYear()
							, datePicker.getDayOfMonth()
							, datePicker.getHourOfDay());

				} else if (v.getId() == R.id.fy_fu_dialog_picker_confirm) {
					dismiss();
					
					final int type = datePicker.getType();
					int year = datePicker.getYear();
					int month = datePicker.getMonthOfYear();
					int day = datePicker.getDayOfMonth();
					int hour = datePicker.getHourOfDay();
					String lunarFormat = null;

					if (type == 0) {
						lunarFormat = CalendarUtils.formatDate(getContext(), year, month, day);
					} else if (type == 1) {
						// The picker's lunar month index already counts the leap month as an extra slot.
						int m = CalendarUtil.getLeapMonth(year);
						boolean isLeap = false;
						// With leap month m, picker index m + 1 is the leap month itself. For
						// example, with a leap 4th month, index 5 means leap 4 and index 6 means
						// the 5th month.
						if (m > 0 && month == m + 1) {
							isLeap = true;
						}

						lunarFormat = formatDate(year
								, month
								, day
								, m);
						
						
						// Indexes after the leap month shift back to real month numbers, so index
						// 5 becomes 4 with isLeap set, and index 6 becomes 5.
						if (m != 0 && month > m) {
							month -= 1;
						}
						
						Calendar solar = null;
						// A leap month is passed to lunarToSolar as month + 12, so leap 4 is
						// passed as 16.
						if(isLeap){
							solar = CalendarUtil.lunarToSolar(year, month + 12, day);
						}else{
							solar = CalendarUtil.lunarToSolar(year, month, day);
						}
						
						year = solar.get(Calendar.YEAR);
						month = solar.get(Calendar.MONTH) + 1;
						day = solar.get(Calendar.DAY_OF_MONTH);
						// For lunar picks an odd hour is raised by one, so 3 becomes 4. Solar
						// picks keep the hour unchanged.
						if (hour % 2 != 0) {
							hour += 1;
						}

					}
					DatePickerDialog.this.listener.onDatePicked(datePicker, type, year, month, day, hour, lunarFormat);
				}
			}
		};

		View root = getRootView();
		UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_picker_lunar, clk);
		UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_picker_solar, clk);
		UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_picker_confirm, clk);
		datePicker = (LunarDatePicker) UtilBase.findView(root, R.id.fy_fu_dialog_lunarpicker);
		datePicker.getTypeWheelView().setVisibility(View.GONE);//隐藏Type切换
		
		this.listener = listener;
		
		setDate(def, Calendar.getInstance());
		datePicker.setOnWheelListener(this);
	}

	/**
	 * Turns a picker month index into the real lunar month and leap flag using the same rule as
	 * confirm, then formats it. A leapMonth of 0 means there is no leap month, so the index is
	 * used as is.
	 */
	public String formatDate(final int year, final int month, final int day, int leapMonth) {
		final boolean isLeap = leapMonth != 0 && month == leapMonth + 1; //是否闰月
		int m = month;
		if (leapMonth != 0 && month > leapMonth) {
			m -= 1;
		}

		return CalendarUtils.formatLunarDate(getContext(), year, m, day, isLeap);
	}

	/**
	 * 设置生辰
	 * @param type 0 公历, 其他为农历
	 */
	public void setDate(final int type, final int year, final int month, final int day, final int hour, final int minute, final int second) {
		// The inputs are read as a solar date either way. For lunar mode they are first converted
		// with solarToLunar before reaching the picker.
		if (type == 0) {
			datePicker.setDate(type, year, month, day, hour);
		} else {
			Lunar Lunar = CalendarUtil.solarToLunar(year, month, day);
			datePicker.setDate(type, Lunar.getLunarYear(), Lunar.getLunarMonth(), Lunar.getLunarDay(), hour);
		}
	}

	/**
	 * Calendar's 0-based month is turned into a 1-based month before delegating.
	 */
	public void setDate(final int type, final Calendar date) {
		setDate(type
				, date.get(Calendar.YEAR)
				, date.get(Calendar.MONTH) + 1
				, date.get(Calendar.DAY_OF_MONTH)
				, date.get(Calendar.HOUR_OF_DAY)
				, date.get(Calendar.MINUTE)
				, date.get(Calendar.SECOND));
	}

	public interface OnDatePickedListener {
		
		/**
		 * 菜单被选择后的回转处理
		 * @param month 从1开始
		 */
		void onDatePicked(LunarDatePicker datePicker, int type, int year, int month, int day, int hour, String lunarFormat);
	}

	/**
	 * Both wheel callbacks are empty, so registering the dialog as scroll listener has no effect
	 * on scrolling.
	 */
	@Override public void onScrollingStarted(WheelView wheel) {}

	@Override public void onScrollingFinished(WheelView wheel) {}
}
