/*
 * Subclasses supply the count and text of the items. getItem builds or reuses a view and binds the
 * text into it, and notifyDataChangedEvent tells the registered observers, such as a WheelView, to
 * rebuild.
 */
package oms.mmc.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以文字为项的滚轮数据源。项的布局可用 setItemResource / setItemTextResource 指定，
 * 否则为一个居中的 TextView。
 */
public abstract class AbstractWheelTextAdapter {

    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    /** 第 index 项的文字 */
    public abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** 第 index 项的视图，可复用 convertView */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, which WheelView skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                // parent may be null, as it is when WheelView calls this.
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView tv = new TextView(context);
                // 18 sp, since sp is the default unit of setTextSize.
                tv.setTextSize(DEFAULT_TEXT_SIZE);
                tv.setGravity(android.view.Gravity.CENTER);
                view = tv;
            }
        }
        TextView text = null;
        if (itemTextResource != 0) {
            // The id must name a TextView inside the item view; if no view has that id, the text
            // stays unset.
            text = (TextView) view.findViewById(itemTextResource);
        } else if (view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            CharSequence s = getItemText(index);
            // Null text is shown as empty so a reused view does not keep an earlier item's text.
            text.setText(s == null ? "" : s);
        }
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** 数据变了，通知滚轮重绘 */
    protected void notifyDataChangedEvent() {
        // Iterates a copy so an observer can unregister during the callback.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }
}
