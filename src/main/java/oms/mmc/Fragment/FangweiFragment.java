/*
 * Shows a fixed page of text. createContentView inflates the layout, looks up its first text view
 * and draws that text in fake bold. onCreate hides both the top and bottom bars of the base
 * fragment before calling the superclass.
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
 * 方位易经知识介绍
 */
public class FangweiFragment extends BaseMMCFragment {
	private View rootView;
	private TextView text1View;
	
	private Flag listener;
	
	public FangweiFragment() {
	}
	
	public void setListener(Flag listener) {
		this.listener = listener;
	}
	
	private void initBars(){
		text1View = (TextView) rootView.findViewById(R.id.taisui_fangwei_text1);
	}
	
	/**
	 * Relies on initBars having run first, since text1View stays null until then.
	 */
	private void emphasizeText(){
		text1View.getPaint().setFakeBoldText(true);
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.taisui_fangwei_fragment, null);
		initBars();
		emphasizeText();
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setBottomBarVisible(false);
		setTopBarVisible(false);
		super.onCreate(savedInstanceState);
	}
}
