/*
 * Floating dot particle that draws one shared bitmap and drifts upward inside its parent view. The
 * first update() call gives each dot a random point and a random size, so this only works once the
 * parent has been laid out. When the dot leaves the top, it wraps back to the bottom.
 */
package oms.mmc.fortunetelling.qifu.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import oms.mmc.fortunetelling.liba_qifu.R;

/**
 * desc   : 漂浮粒子
 */
public class DotShape extends ShapeEntity {
    /**
     * Decoded once from the first view's resources and shared by every dot.
     */
    private static Bitmap dotBitmap = null;
    private double speed = 0;
    private float scaleBase = 0;

    private View parentView = null;

    private boolean needsInit = true;

    public DotShape(double speed, float scale, View view) {

        this.speed = speed;
        parentView = view;
        scaleBase = scale;
        if (dotBitmap == null) {
            dotBitmap = BitmapFactory.decodeResource(view.getResources(), R.mipmap.qifu_fy_dot);
        }
        width = dotBitmap.getWidth();
        height = dotBitmap.getHeight();

        // Parks the dot off the top-left until the first update() gives it a real position.
        position[0] = -width / 2;
        position[1] = -height / 2;
    }

    @Override public Bitmap getBitmap() {
        return dotBitmap;
    }

    @Override public void update(float time) {
        if (needsInit) {
            needsInit = false;
            position[0] = (int) (parentView.getWidth() * Math.random());
            position[1] = (int) (parentView.getHeight() * Math.random());
            // Scale falls in [0.1, scaleBase + 0.1); with scaleBase 0.4 that is 0.1 to 0.5.
            scale[0] = (float) (scaleBase * Math.random() + 0.1f);
            scale[1] = scale[0];

            width = (int) (width * scale[0]);
            height = (int) (height * scale[1]);
        }
        position[1] -= speed * time;
        if (position[1] + getHeight() <= 0f) { // 经过动画，已经移出了View，那么就回到原点重新描述坐标轨迹。
            position[1] = parentView.getHeight();
        }
    }
}
