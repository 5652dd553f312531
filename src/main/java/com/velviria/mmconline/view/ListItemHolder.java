/*
 * Wraps one row view and remembers findViewById results by id.
 */
package com.velviria.mmconline.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 一行的视图，缓存按 id 找到的子视图。
 */
public class ListItemHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ListItemHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        // A child that is not found is stored as null, so a later call for the same id searches
        // the row again.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
