package oms.mmc.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 适配器：每页的视图由 ItemViewCreator 新建和填充。
 */
public class PagerItemAdapter<T> extends PagerAdapter {

    private final LayoutInflater inflater;
    private final ItemViewCreator<T> creator;
    private final List<T> items = new ArrayList<T>();

    public PagerItemAdapter(LayoutInflater inflater, ItemViewCreator<T> creator) {
        this.inflater = inflater;
        this.creator = creator;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = items.get(position);
        View view = creator.createView(inflater, position, item);
        creator.bindView(view, position, item);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
