/*
 * Base state for a drawable shape: size, rotation, scale, centre position and alpha, which
 * ShapeFlowView reads each frame to place the bitmap. The scale and position getters return the
 * live arrays, so subclasses mutate them in place.
 */
package oms.mmc.fortunetelling.qifu.animation;

import android.graphics.Bitmap;

/**
 * desc   : 形
 */
public abstract class ShapeEntity {
    // 参考值
    protected int width = 0;
    protected int height = 0;

    protected float rotation = 0;
    protected float[] scale = {1f, 1f};
    protected float[] position = {0, 0};
    protected int alpha = 255;

    public abstract Bitmap getBitmap();

    public abstract void update(float time);

    public int getWidth() {
        return width;
    }


    public int getHeight() {
        return height;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * 判断形是否已死
     *
     * @return 状态
     */
    public boolean isAlive() {
        // Always true here; ShapeFlowView cancels its animator only when every entity reports
        // false.
        return true;
    }

    public float getRotation() {
        return rotation;
    }

    public float[] getScale() {
        return scale;
    }

    public float[] getPosition() {
        return position;
    }
}
