/*
 * Row of four equal-width, single-line inputs, each limited to four characters, whose contents
 * toString joins. Boxes that are empty after trimming are skipped, and one space goes between the
 * rest. Example: boxes holding "", "A ", "B" give "A B".
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import oms.mmc.fu.core.R;

/**
 * 家人姓名输入：多个输入框，取值时以空格连接
 */
public class EditBySpaceLayout extends LinearLayout {

	private static final int COUNT = 4;

	public EditBySpaceLayout(Context context) {
		this(context, null);
	}

	public EditBySpaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < COUNT; i++) {
			EditText edit = new EditText(context);
			edit.setHint(R.string.fy_fu_qianming_jiaren_hint);
			edit.setSingleLine(true);
			edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			// Zero width with weight 1 splits the row evenly among the four boxes.
			addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/** 已填写的家人姓名，以空格分隔 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getChildCount(); i++) {
			// The cast relies on every child being an EditText, as added by the constructor.
			String name = ((EditText) getChildAt(i)).getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}
}
