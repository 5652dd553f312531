/*
 * Static helpers that start view animations: an infinite sway, an infinite alpha pulse, and the
 * floating-dot effect on a ShapeFlowView. rotateView and fadeTarget start at once and return the
 * animator, which the caller must keep to cancel it.
 */
package oms.mmc.fortunetelling.qifu.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :　View动画工具类
 */
public class ViewAnimations {

    /**
     * 旋转控件
     *
     * @param targetView 控件
     * @return 当前动画
     */
    public static ObjectAnimator rotateView(ImageView targetView) {
        // Over 8 s the angle goes -3.5°, 3.5°, -3°, and each repeat restarts from -3.5°, pivoting
        // about a point 45 px down the left edge.
        ObjectAnimator rotationAni = ObjectAnimator.ofFloat(targetView, "rotation", -3.5f, 3.5f, -3f);
        rotationAni.setDuration(8000);
        rotationAni.setRepeatCount(ObjectAnimator.INFINITE);

        targetView.setPivotX(0f);
        targetView.setPivotY(45f);

        rotationAni.start();


        return rotationAni;
    }

    /**
     * 淡入淡出
     *
     * @param targetView View
     * @return ObjectAnimator
     */
    public static ObjectAnimator fadeTarget(Object targetView) {
        // Accepts any object with an alpha property, fading 1 to 0.4 and back every 2 s.
        ObjectAnimator fadeAni = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0.4f, 1f);
        fadeAni.setDuration(2000);
        fadeAni.setRepeatCount(ObjectAnimator.INFINITE);
        fadeAni.start();
        return fadeAni;
    }

    public static void showFlow(ShapeFlowView shapeFlowView) {
        if (shapeFlowView != null) {
            shapeFlowView.setVisibility(View.VISIBLE);
            // Dots are built only when the view has none, so repeated calls keep the existing dots
            // and just restart the animator.
            if (!shapeFlowView.hasShapeEntities()) {
                List<ShapeEntity> entities = new ArrayList<ShapeEntity>();
                for (int i = 0; i < 15; i++) {
                    // Speed is drawn from [0, 39) px per second.
                    entities.add(new DotShape(Math.random() * 39, 0.4f, shapeFlowView));
                }
                shapeFlowView.setShapeEntity(entities);
            }
            shapeFlowView.startFlow();
        }
    }

    public static void showFlow(ShapeFlowView shapeFlowView, int count, int speed, float baseScale) {

        if (shapeFlowView != null) {
            shapeFlowView.setVisibility(View.VISIBLE);
            if (!shapeFlowView.hasShapeEntities()) {
                List<ShapeEntity> entities = new ArrayList<ShapeEntity>();
                for (int i = 0; i < count; i++) {
                    // With count 0 the list stays empty and the animator cancels itself on its
                    // first measured frame.
                    entities.add(new DotShape(Math.random() * speed, baseScale, shapeFlowView));
                }
                shapeFlowView.setShapeEntity(entities);
            }
            shapeFlowView.startFlow();
        }
    }
}
