/*
 * Inflates a fixed layout with the base fragment's top and bottom bars hidden. setData stores a
 * Flag that the shown code does not read.
 */
package oms.mmc.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.marker.Flag;

public class TaisuiMingzhiFragment extends BaseMMCFragment {
    private View rootView;
    private Flag data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both bars are hidden before the base onCreate runs.
        setBottomBarVisible(false);
        setTopBarVisible(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // a container.
        rootView = inflater.inflate(R.layout.taisui_mingzhi_fragment, null);
        initBars();
        initData();
        return rootView;
    }

    /**
     * 初始化View
     */
    private void initBars() {

    }


    /**
     * 初始化数据
     */
    private void initData() {

    }

    public void setData(Flag flag) {
        this.data = flag;
    }


}
