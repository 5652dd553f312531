/*
 * Holds the row layout id and item list for NestFullListView, and subclasses fill each row in
 * bindView.
 */
package com.velviria.mmconline.view;

import java.util.ArrayList;
import java.util.List;

/**
 * NestFullListView 的数据适配：每行用同一个布局，由子类绑定数据。
 */
public abstract class BaseListAdapter<T> {

    private final int layoutId;
    private List<T> data;

    public BaseListAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        setData(data);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list, so getCount never fails. A non-null list is kept by
        // reference, so changes to it show after the next refresh.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract void bindView(int position, T data, ListItemHolder holder);
}
