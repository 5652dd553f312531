/*
 * Draws a list of ShapeEntity bitmaps and moves them frame by frame. A 0-to-1 ValueAnimator is
 * used only as a frame tick. On each tick its listener measures wall-clock time since the previous
 * tick, calls update() on each live entity with that delta in seconds, and invalidates the view.
 * onDraw then places every entity with a matrix built from its size, rotation, scale and position.
 * Entities must be supplied through setShapeEntity, or the listener sees an empty list and cancels
 * the animator.
 */
package oms.mmc.fortunetelling.qifu.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

/**
 * desc:   : 形状漂浮View
 */
public class ShapeFlowView extends View {
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    private ValueAnimator animator;
    private List<ShapeEntity> shapeEntities = new ArrayList<ShapeEntity>();

    public ShapeFlowView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ShapeFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f);
        if (FileUtils.isHoneycombOrLater()) {
            setLayerType(LAYER_TYPE_NONE, null);
        }
        // The listener holds this view, its list and the animator only through weak references.
        animator.addUpdateListener(new AnimationUpdateListener(shapeEntities, animator, this));
    }

    /**
     * 开始漂浮
     */
    public void startFlow() {
        startFlowAnimation(true, 3000, null);
    }

    /**
     * time is the length of one 0-to-1 cycle in ms; entity motion follows elapsed wall time, not
     * this value. The repeat count is only ever set to infinite and never reset, and a non-null
     * listener is added again on every call.
     */
    public void startFlowAnimation(boolean isInfinite, long time, Animator.AnimatorListener animatorListener) {
        if (isInfinite) {
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.setStartDelay(300);
        animator.setDuration(time);
        animator.start();
    }

    public boolean hasShapeEntities() {
        return shapeEntities != null && shapeEntities.size() != 0;
    }

    /**
     * 停止漂浮
     */
    public void stop() {
        animator.cancel();
    }

    public List<ShapeEntity> getShapeEntity() {
        return shapeEntities;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ShapeEntity entity : shapeEntities) {
            paint.reset();
            matrix.reset();

            // 画形
            float[] scale = entity.getScale();
            float[] position = entity.getPosition();
            // Centres the bitmap on the origin so rotation and scale act around its middle, then
            // moves it to position; position is therefore the bitmap's centre on screen.
            matrix.setTranslate(-entity.getWidth() / 2f, -entity.getHeight() / 2f);
            matrix.postRotate(entity.getRotation());
            matrix.postScale(scale[0], scale[1]);
            matrix.postTranslate(position[0], position[1]);

            paint.setAlpha(entity.getAlpha());

            canvas.drawBitmap(entity.getBitmap(), matrix, paint);
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setShapeEntity(List<? extends ShapeEntity> data) {
        // Clears and refills the same list object instead of replacing the field, because the
        // update listener keeps a reference to this exact list.
        shapeEntities.clear();
        shapeEntities.addAll(data);
    }

    public static class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<List<ShapeEntity>> entitiesRef;
        private WeakReference<ValueAnimator> animatorRef;
        private WeakReference<ShapeFlowView> viewRef;
        /**
         * Starts at 0, so the first tick yields a delta of many seconds and is skipped, serving
         * only to record the time.
         */
        private long lastFrameTime;

        public AnimationUpdateListener(List<ShapeEntity> entities, ValueAnimator animator, ShapeFlowView view) {
            animatorRef = new WeakReference<ValueAnimator>(animator);
            entitiesRef = new WeakReference<List<ShapeEntity>>(entities);
            viewRef = new WeakReference<ShapeFlowView>(view);
        }

        @Override public void onAnimationUpdate(ValueAnimator animation) {
            ShapeFlowView view = viewRef.get();
            List<ShapeEntity> entities = entitiesRef.get();
            ValueAnimator animator = animatorRef.get();
            if (view != null && entities != null && animator != null) {
                long now = System.currentTimeMillis();
                float deltaT = (now - lastFrameTime) / 1000f;
                lastFrameTime = now;

                // Any gap of one second or more, such as the first tick or a resume after a pause,
                // updates and draws nothing.
                if (deltaT < 1f) { // 当偶尔由于BUG等因素造成这次的时间间隔特别长时，不再绘制。
                    int outCount = 0;
                    for (ShapeEntity entity : entities) {
                        if (!entity.isAlive()) { // 死亡
                            outCount++;
                            continue;
                        }
                        entity.update(deltaT);
                    }

                    // Redraws while at least one entity is alive; when all are dead, or the list
                    // is empty (0 equals size 0), the animator is cancelled.
                    if (outCount != entities.size()) {
                        view.invalidate();
                    } else {
                        LogUtil.d("animation is end.");
                        animator.cancel(); // 结束动画
                    }
                }
            }
        }
    }
}
