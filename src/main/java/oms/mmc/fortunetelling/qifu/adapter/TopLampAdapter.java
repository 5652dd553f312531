/*
 * Pages a ViewPager over a list of prebuilt views. instantiateItem adds the stored view to the
 * container and returns the view itself as the page key; destroyItem removes it again.
 */
package oms.mmc.fortunetelling.qifu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by a list of views.
 */

public class TopLampAdapter extends PagerAdapter {
    private Context context;

    private List<View> views = new ArrayList<View>();

    public TopLampAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in the list, so the same instance is added back
        // when the page returns.
        container.removeView((View) object);
    }


    public void addView(View view) {
        views.add(view);
        // Tells the ViewPager the page count changed.
        notifyDataSetChanged();
    }

}
