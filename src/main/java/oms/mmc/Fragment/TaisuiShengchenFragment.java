/*
 * Shows a fixed layout with the top and bottom bars hidden and draws three of its text views in
 * faux bold. createContentView inflates the view, looks up the three text views, and then bolds
 * them. setData only stores a Flag.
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
 * 生辰页
 *
 */
public class TaisuiShengchenFragment extends BaseMMCFragment {
	private View rootView;

	private TextView firstTextView;
	private TextView secondTextView;
	private TextView thirdTextView;
	private Flag data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setBottomBarVisible(false);
		setTopBarVisible(false);
		super.onCreate(savedInstanceState);
	}

    private void initBars() {
        // Needs rootView to be set first, so it runs right after inflation.
        firstTextView = (TextView) rootView.findViewById(R.id.taisui_shengchen_text1);
        secondTextView = (TextView) rootView.findViewById(R.id.taisui_shengchen_text2);
        thirdTextView = (TextView) rootView.findViewById(R.id.taisui_shengchen_text3);
    }
    private void setBoldText(){
        // Fake bold makes the paint draw thicker strokes, so these views look bold without a bold
        // typeface.
        firstTextView.getPaint().setFakeBoldText(true);
        secondTextView.getPaint().setFakeBoldText(true);
        thirdTextView.getPaint().setFakeBoldText(true);
    }
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		rootView = inflater.inflate(R.layout.taisui_shengchen_fragment , null);
		// initBars must come before setBoldText, which uses the three fields it fills.
		initBars();
        setBoldText();
		return rootView;
	}


    public void setData(Flag data) {
        this.data = data;
    }
}
