/*
 * Sets five drawable ids as fuImageIds and returns four fractions per child from getChildFrame,
 * placing two images in a top row and three in a lower row.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;

import oms.mmc.fu.core.R;

/**
 * 五连福：上二下三
 */
public class FiveFuLayout extends UnknowFuLayout {

	public FiveFuLayout(Context context) {
		this(context, null);
	}

	public FiveFuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		fuImageIds = new int[] {R.drawable.fy_gerenfu1, R.drawable.fy_gerenfu2, R.drawable.fy_gerenfu3,
				R.drawable.fy_gerenfu4, R.drawable.fy_gerenfu5};
	}

	@Override
	protected float[] getChildFrame(int index, int count) {
		if (index < 2) {
			// The first values are 0.17 and 0.51 for the top two; the lower three get 0.01, 0.34
			// and 0.67.
			return new float[] {0.17f + index * 0.34f, 0.04f, 0.32f, 0.44f};
		}
		return new float[] {0.01f + (index - 2) * 0.33f, 0.52f, 0.32f, 0.44f};
	}
}
