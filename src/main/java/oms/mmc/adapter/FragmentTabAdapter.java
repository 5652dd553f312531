package oms.mmc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import oms.mmc.Fragment.TaisuiMainFragment;
import oms.mmc.Fragment.TaisuiXuetangFragment;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;

/**
 * 主界面的两个标签页：0 民俗学堂，1 拜太岁（首页）。
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public FragmentTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles = new String[]{context.getString(R.string.taisui_mingsuxuetang_title),
                context.getString(R.string.taisui_baitaisui_title)};
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new TaisuiXuetangFragment() : new TaisuiMainFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
