/*
 * Image view that draws signature text over the talisman picture in vertical columns. UserLabel
 * forms a chain through next. onDraw walks the chain and writes each non-empty field of each label
 * as one column, one character per line, starting at 80% of the width and moving left.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import oms.mmc.fu.core.module.bean.UserLabel;

/**
 * 灵符图片，下方竖排签名（姓名、时辰、地址，及下一张标签）
 */
public class FuView extends ImageView {

	private static final float BASE_TEXT_SP = 9f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private UserLabel userLabel;
	private int fontSize = 1;

	public FuView(Context context) {
		this(context, null);
	}

	public FuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		paint.setColor(0xffb71c1c);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 签名字号级别：1 列表中，2 放大预览 */
	public void setFontSize(int level) {
		fontSize = level < 1 ? 1 : level;
		invalidate();
	}

	public void setUserLabel(UserLabel label) {
		userLabel = label;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (userLabel == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().scaledDensity;
		// Each level above 1 adds 40%: level 2 gives 9 * 1.4 = 12.6 sp before scaling by density.
		float textSize = BASE_TEXT_SP * density * (1f + 0.4f * (fontSize - 1));
		paint.setTextSize(textSize);
		// 每列一条签名，自右向左排列
		float x = getWidth() * 0.8f;
		UserLabel label = userLabel;
		// The x check runs once per label, so one label's columns can still move past the left
		// edge; labels after that point are dropped.
		while (label != null && x > 0) {
			String[] columns = {label.name, label.time, label.addr, label.jiaRen};
			for (String column : columns) {
				if (!TextUtils.isEmpty(column)) {
					drawColumn(canvas, column, x, getHeight() * 0.55f, textSize);
					// Columns are spaced 1.3 text heights apart.
					x -= textSize * 1.3f;
				}
			}
			label = label.next;
		}
	}

	private void drawColumn(Canvas canvas, String text, float x, float top, float textSize) {
		float y = top;
		// Characters stop at the bottom edge, so long text is cut off.
		for (int i = 0; i < text.length() && y < getHeight(); i++) {
			canvas.drawText(text.substring(i, i + 1), x, y, paint);
			y += textSize * 1.1f;
		}
	}
}
