package oms.mmc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The brazier fire: a flame drawn at scale times the view's size, standing on the bottom centre. */
public class ShaoFire extends View {

    private final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float scale = 1f;

    public ShaoFire(Context context) {
        this(context, null);
    }

    public ShaoFire(Context context, AttributeSet attrs) {
        super(context, attrs);
        outer.setColor(Color.rgb(0xE6, 0x3B, 0x00));
        inner.setColor(Color.rgb(0xFF, 0xC0, 0x30));
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() * scale;
        float h = getHeight() * scale;
        float cx = getWidth() / 2f;
        float bottom = getHeight();
        oval.set(cx - w / 2, bottom - h, cx + w / 2, bottom);
        canvas.drawOval(oval, outer);
        oval.set(cx - w / 4, bottom - h * 0.6f, cx + w / 4, bottom);
        canvas.drawOval(oval, inner);
    }
}
