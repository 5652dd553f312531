/*
 * Horizontal progress bar capped at 100 that paints the current value as right-aligned 12sp text
 * at the view's right edge, inside the right padding.
 */
package com.velviria.mmconline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 运势分数条（0-100），分数写在右边的留白(paddingRight)里。
 */
public class YunShiProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YunShiProgressBar(Context context) {
        this(context, null);
    }

    public YunShiProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes both constructors build a bar rather than a
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so this centres the text vertically: height 40, ascent -11 and
        // descent 3 give a baseline at (40-3+11)/2 = 24.
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getProgress()), getWidth(), y, textPaint);
    }
}
