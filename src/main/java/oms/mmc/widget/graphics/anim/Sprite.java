package oms.mmc.widget.graphics.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * A bitmap placed by its centre (x, y) and turned by an angle around a pivot (the bitmap's
 * centre unless rotate is given one).
 */
public class Sprite {

    private Bitmap bitmap;
    private float x;
    private float y;
    private float degrees;
    private float[] pivot;
    private String tag;
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public Sprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * A new array each call, so callers may change it.
     */
    public float[] getPosition() {
        return new float[]{x, y};
    }

    /**
     * Needs a non-null bitmap, unlike draw.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** Turns by the given degrees around pivot (bitmap coordinates); an empty pivot keeps the last one. */
    public void rotate(int degrees, float[] pivot) {
        // Angles add up, so rotate(0, pivot) changes only the pivot.
        this.degrees += degrees;
        if (pivot != null && pivot.length >= 2) {
            // The array is kept by reference, so later writes to it move the pivot.
            this.pivot = pivot;
        }
    }

    private Matrix matrix() {
        Matrix matrix = new Matrix();
        if (pivot != null) {
            matrix.setRotate(degrees, pivot[0], pivot[1]);
        } else {
            matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        // Rotate around the pivot in bitmap space, then shift so the centre lands at (x, y): a
        // 100×60 bitmap at (200, 150) starts from top-left (150, 120).
        matrix.postTranslate(x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f);
        return matrix;
    }

    /**
     * Maps points of the bitmap to view coordinates into a new array; with no points given it
     * maps the bitmap's top-left corner (the teapot's spout).
     */
    public float[] mapPoints(float[] points) {
        // Fewer than two values fall back to (0, 0).
        float[] src = points != null && points.length >= 2 ? points : new float[]{0, 0};
        float[] dst = new float[src.length];
        matrix().mapPoints(dst, src);
        return dst;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    void draw(Canvas canvas, Paint paint) {
        // A null or recycled bitmap is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix(), paint);
        }
    }
}
