/*
 * A ProgressBar that draws a text string centered over the bar, in white anti-aliased paint with a
 * text size of 32 px.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyTextProgressBar extends ProgressBar {
    private Paint paint;
    private String text = "";

    public MyTextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public MyTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(32);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Lines up the center of the text bounds with the view's center. y is the baseline, and
        // centerY is negative for text above it. For example, a width of 200 and bounds from 0 to
        // 60 give x = 100 - 30 = 70.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.paint);
    }
}
