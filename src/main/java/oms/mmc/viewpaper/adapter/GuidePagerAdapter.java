/*
 * Backs a ViewPager with an ordered in-memory list of page views. Pages are added through addView
 * or addViewAt, and each add notifies the pager. instantiateItem attaches the stored view to the
 * container, and first reports it when the adapter's Context implements PageAddListener, so the
 * host can adjust the page.
 */
package oms.mmc.viewpaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.viewpaper.viewpager.PageAddListener;

/**
 * 引导页，页面适配器
 *
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<View>();
    private Context context;

    public GuidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        if (context instanceof PageAddListener) {
            ((PageAddListener) context).onPageAdded(v, position);
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Returning POSITION_NONE makes the pager re-create every page after each
     * notifyDataSetChanged, so an insert through addViewAt re-runs instantiateItem and the
     * listener for pages already shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addViewAt(View view, int position) {
        views.add(position, view);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

}
