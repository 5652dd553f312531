/*
 * Wheel text adapter for consecutive integers from minValue to maxValue inclusive, where item i
 * shows minValue + i. Only the upper end can change after construction.
 */
package oms.mmc.widget.wheel;

import android.content.Context;

/**
 * 整数区间 [minValue, maxValue] 的数据源。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMaxValue(int maxValue) {
        // Listeners are notified only when the bound really changes, so setting the same maximum
        // again does not make the wheel redraw.
        if (this.maxValue != maxValue) {
            this.maxValue = maxValue;
            notifyDataChangedEvent();
        }
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The count includes both ends, so a range of 1 to 12 gives 12 items and index 11 shows
        // "12".
        return maxValue - minValue + 1;
    }
}
