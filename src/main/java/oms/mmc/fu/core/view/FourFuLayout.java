/*
 * Two-by-two layout: getChildFrame takes each child's column from index % 2 and its row from index
 * / 2.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 四张符：两行两列（图片由 fuImageIds 指定）
 */
public class FourFuLayout extends UnknowFuLayout {

	public FourFuLayout(Context context) {
		this(context, null);
	}

	public FourFuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[] getChildFrame(int index, int count) {
		// Index 3 gives 0.04 + 0.48 = 0.52 for both first values; every cell uses 0.44 for the
		// last two.
		return new float[] {0.04f + (index % 2) * 0.48f, 0.04f + (index / 2) * 0.48f, 0.44f, 0.44f};
	}
}
