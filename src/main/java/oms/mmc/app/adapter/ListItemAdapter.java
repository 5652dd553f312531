package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器：视图由 ItemViewCreator 新建和填充，复用旧视图。
 */
public class ListItemAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ItemViewCreator<T> creator;
    private final List<T> data = new ArrayList<T>();

    public ListItemAdapter(LayoutInflater inflater, ItemViewCreator<T> creator) {
        this.inflater = inflater;
        this.creator = creator;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView != null ? convertView : creator.createView(inflater, position, item);
        creator.bindView(view, position, item);
        return view;
    }
}
