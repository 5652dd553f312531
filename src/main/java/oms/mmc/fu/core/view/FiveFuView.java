/*
 * Talisman image view that decodes a drawable resource, passes it through DataUtils.tintBitmap and
 * shows the result. reset undoes any alpha, scale and translation applied to the view.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import oms.mmc.fu.core.util.DataUtils;

/**
 * 组合灵符中的一张符
 */
public class FiveFuView extends FuView {

	/** 该符的图片资源 */
	public int fuImageId = 0;

	public FiveFuView(Context context) {
		super(context);
	}

	public FiveFuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFuImageId(int resId) {
		fuImageId = resId;
		Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
		// decodeResource returns null when the resource cannot be decoded; the old image then
		// stays while fuImageId already holds the new id.
		if (src != null) {
			setImageBitmap(DataUtils.tintBitmap(getContext(), src));
		}
	}

	/** 恢复初始的显示状态 */
	public void reset() {
		setAlpha(1f);
		setScaleX(1f);
		setScaleY(1f);
		setTranslationX(0f);
		setTranslationY(0f);
	}
}
