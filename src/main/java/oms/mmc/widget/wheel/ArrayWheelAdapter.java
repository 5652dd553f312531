/*
 * Wheel text adapter over an array: getItemText returns CharSequence items as they are and turns
 * other items into text with String.valueOf, giving null for an index outside the array, and
 * setItems swaps the array and fires a data-changed event.
 */
package oms.mmc.widget.wheel;

import android.content.Context;

/**
 * 数组数据源。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    public void setItems(T[] items) {
        this.items = items;
        notifyDataChangedEvent();
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
