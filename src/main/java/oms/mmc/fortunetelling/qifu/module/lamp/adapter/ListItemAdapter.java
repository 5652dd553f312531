/*
 * A generic BaseAdapter that keeps its own list of rows and leaves per-row binding to subclasses.
 * getView gets a ViewHolder for the recycled or new row view of the layout resource, looks up the
 * item at that position, calls bindView and returns the holder's view.
 */
package oms.mmc.fortunetelling.qifu.module.lamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<T> items;
    protected Context context;

    protected int layoutResId;


    public ListItemAdapter(Context context, int layoutResId) {
        this(context, null, layoutResId);
    }

    /**
     * A passed list is copied into a new ArrayList, so later changes to the caller's list don't
     * reach the adapter until setItems is called.
     */
    public ListItemAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>(items);
        }
        this.layoutResId = layoutResId;
    }

    /**
     * Clears and refills the same list object, then notifies the attached list to redraw.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id refers to a different item after setItems
        // reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh = ViewHolder.get(context, convertView, parent, layoutResId, position);
        T item = getItem(position);
        bindView(vh, item);
        return vh.getConvertView();
    }
}
