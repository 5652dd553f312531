/*
 * Owns a Manager bound to itself. A non-zero size lets the manager create its scenes, and each
 * draw paints the engine's sprites in list order.
 */
package oms.mmc.widget.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.widget.graphics.anim.Manager;

/** A view drawing the sprites of the scenes added to its manager. */
public class SimpleAnimView extends View {

    private final Manager manager;

    public SimpleAnimView(Context context) {
        this(context, null);
    }

    public SimpleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new Manager(this);
    }

    public Manager getDrawManager() {
        return manager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because scenes read view positions when they are created.
        if (w > 0 && h > 0) {
            manager.onViewReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        manager.draw(canvas);
    }
}
