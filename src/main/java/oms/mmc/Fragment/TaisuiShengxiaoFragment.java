/*
 * Shows a fixed layout with the top and bottom bars hidden and makes its title text view faux
 * bold. createContentView inflates the view, finds the title, and then bolds it. setData only
 * stores a Flag.
 */
package oms.mmc.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.marker.Flag;

/**
 * 生肖页
 *
 */
public class TaisuiShengxiaoFragment extends BaseMMCFragment {
	private View rootView;
	private TextView titleView;
	private Flag data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTopBarVisible(false);
		setBottomBarVisible(false);
		super.onCreate(savedInstanceState);
	}
    private void initBars(){
        // Needs rootView, so it is called only after inflation in createContentView.
        titleView = (TextView) rootView.findViewById(R.id.taisui_xuetang_shengxiao_titile);

    }
    private void setBoldText(){
        titleView.getPaint().setFakeBoldText(true);
    }
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		rootView = inflater.inflate(R.layout.taisui_shengxiao_fragment , null);
		// initBars must run first, because setBoldText dereferences titleView.
		initBars();
        setBoldText();
		return rootView;
	}

    public void setData(Flag data) {
        this.data = data;
    }
}
