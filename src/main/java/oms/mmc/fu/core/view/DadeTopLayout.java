/*
 * Horizontal strip of text tabs, one for each name in a string array, with single selection.
 * selection starts at -1, so no tab is highlighted until setSelection runs. Clicks go through
 * onClick to setSelection, which restyles every tab and notifies the listener.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.fu.core.R;

/**
 * 灵符殿顶部的九个分类标签
 */
public class DadeTopLayout extends LinearLayout implements View.OnClickListener {

	private OnItemSelectedListener listener;
	private int selection = -1;

	public DadeTopLayout(Context context) {
		this(context, null);
	}

	public DadeTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		String[] names = context.getResources().getStringArray(R.array.fy_dade_top_names);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (String name : names) {
			TextView tab = new TextView(context);
			tab.setText(name);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// With selection still -1, every tab is painted as unselected.
		refreshTabs();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public int getSelection() {
		return selection;
	}

	/** 选中第 position 个分类并通知 */
	public void setSelection(int position) {
		// Out-of-range positions, including -1, fall back to the first tab rather than clearing
		// the selection.
		if (position < 0 || position >= getChildCount()) {
			position = 0;
		}
		selection = position;
		refreshTabs();
		// Unlike onClick, a direct call notifies even when the position is already selected.
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		// The child index is the tab's position, matching the order of names in the array.
		int index = indexOfChild(v);
		// Clicking the selected tab is ignored, so clicks notify the listener only on a real
		// change.
		if (index >= 0 && index != selection) {
			setSelection(index);
		}
	}

	private void refreshTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			// setSelected lets state-aware drawables react, while the background and text colour
			// are also set explicitly below.
			tab.setSelected(i == selection);
			tab.setBackgroundResource(i == selection ? R.drawable.fy_dade_top_selected : R.drawable.fy_dade_top_normal);
			((TextView) tab).setTextColor(i == selection ? 0xff7a1c0c : 0xfffff3d6);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
