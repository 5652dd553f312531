package oms.mmc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/** A lamp flame that flickers: each redraw (invalidate) draws it at a slightly different height. */
public class LightsFire extends View {

    private final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final RectF oval = new RectF();

    public LightsFire(Context context) {
        this(context, null);
    }

    public LightsFire(Context context, AttributeSet attrs) {
        super(context, attrs);
        outer.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        inner.setColor(Color.rgb(0xFF, 0xE0, 0x60));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // 火苗高度在 80%-100% 之间跳动
        float top = h * 0.2f * random.nextFloat();
        oval.set(0, top, w, h);
        canvas.drawOval(oval, outer);
        oval.set(w * 0.3f, top + (h - top) * 0.4f, w * 0.7f, h);
        canvas.drawOval(oval, inner);
    }
}
