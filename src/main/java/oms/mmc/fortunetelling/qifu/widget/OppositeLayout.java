/*
 * A FrameLayout whose children can size and place themselves as fractions of the parent's measured
 * size, and can center horizontally on another view. The custom LayoutParams read the relative
 * attributes and keep the XML values as bases. onMeasure rewrites the children's width, height and
 * margins before FrameLayout measures them. onLayout then shifts any child that names a center
 * view.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import oms.mmc.fortunetelling.liba_qifu.R;

public class OppositeLayout extends FrameLayout {
    public OppositeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted through generateLayoutParams(p). This keeps the
        // cast to LayoutParams in onLayout and onMeasure valid for children added from code.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Runs after FrameLayout has placed every child, and moves only the left and right
            // edges. For example, a center view at left 100 with width 200 and a child 80 wide
            // give l = 100 + 60 = 160.
            if (lp.horizontalCenterId != 0) {
                View center = findViewById(lp.horizontalCenterId);
                int l = center.getLeft() + (center.getWidth() - v.getMeasuredWidth()) / 2;
                v.layout(l, v.getTop(), l + v.getWidth(), v.getBottom());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The children are changed only when both specs carry a positive size. Otherwise they keep
        // the values from the last pass.
        if (width > 0 && height > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams p = (LayoutParams) child.getLayoutParams();
                // A positive fraction sets the width to fraction times parent width. A positive
                // XML base is then added, so MATCH_PARENT and WRAP_CONTENT, which are negative,
                // are ignored. For example, 0.5 of 1080 with a base of 20 gives 560.
                if (p.relativeWidth > 0) {
                    p.width = (int) (width * p.relativeWidth);
                    if (p.baseWidth > 0) {
                        p.width = p.baseWidth + p.width;
                    }
                }
                if (p.relativeHeight > 0) {
                    p.height = (int) (height * p.relativeHeight);
                    if (p.baseHeight > 0) {
                        p.height = p.baseHeight + p.height;
                    }
                }
                // A negative relativeWidth keeps the child's own aspect ratio, scaled by its
                // absolute value. For example, height 300 and a natural size of 100×50 give
                // 300/50×100×1 = 600. Width is handled before height, so a negative relativeHeight
                // can use a width set just above.
                if (p.relativeWidth < 0 && p.height > 0) {
                    child.measure(0, 0);
                    p.width = (int) (p.height / (float) child.getMeasuredHeight() * child.getMeasuredWidth() * -p.relativeWidth);
                    if (p.baseWidth > 0) {
                        p.width = p.baseWidth + p.width;
                    }
                }
                if (p.relativeHeight < 0 && p.width > 0) {
                    child.measure(0, 0);
                    p.height = (int) (p.width / (float) child.getMeasuredWidth() * child.getMeasuredHeight() * -p.relativeHeight);
                    if (p.baseHeight > 0) {
                        p.height = p.baseHeight + p.height;
                    }
                }

                // Margins use a non-zero test, so negative fractions work as well. Top and bottom
                // margins scale with the parent's height, and the left margin scales with its
                // width.
                if (p.relativeTop != 0) {
                    p.topMargin = (int) (height * p.relativeTop);
                    if (p.baseTopMargin > 0) {
                        p.topMargin = p.baseTopMargin + p.topMargin;
                    }
                }
                if (p.relativeBottom != 0) {
                    p.bottomMargin = (int) (height * p.relativeBottom);
                    if (p.baseBottomMargin > 0) {
                        p.bottomMargin = p.baseBottomMargin + p.bottomMargin;
                    }
                }
                if (p.relativeLeft != 0) {
                    p.leftMargin = (int) (width * p.relativeLeft);
                    if (p.baseLeftMargin > 0) {
                        p.leftMargin = p.baseLeftMargin + p.leftMargin;
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Holds the relative fractions and center id read from the OppositeLayout styleable, with a
     * default of 0 for each. It also keeps a copy of the XML size and margins, because onMeasure
     * overwrites those fields on every pass.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        protected int horizontalCenterId;

        protected float relativeWidth;
        protected float relativeHeight;
        protected float relativeTop;
        protected float relativeBottom;
        protected float relativeLeft;

        protected int baseWidth;
        protected int baseHeight;
        protected int baseTopMargin;
        protected int baseBottomMargin;
        protected int baseLeftMargin;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // The bases are captured before any relative value is applied, so repeated measure
            // passes add the original XML values and not results from earlier passes.
            baseWidth = width;
            baseHeight = height;
            baseTopMargin = topMargin;
            baseBottomMargin = bottomMargin;
            baseLeftMargin = leftMargin;

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.OppositeLayout);
            horizontalCenterId = a.getResourceId(R.styleable.OppositeLayout_layout_horizontal_center, 0);
            relativeTop = a.getFloat(R.styleable.OppositeLayout_layout_relative_top, 0);
            relativeBottom = a.getFloat(R.styleable.OppositeLayout_layout_relative_bottom, 0);
            relativeLeft = a.getFloat(R.styleable.OppositeLayout_layout_relative_left, 0);
            relativeHeight = a.getFloat(R.styleable.OppositeLayout_layout_relative_height, 0);
            relativeWidth = a.getFloat(R.styleable.OppositeLayout_layout_relative_width, 0);
            a.recycle();
        }

        /**
         * Copied params leave every relative field and base at 0, so such a child is laid out as
         * in a plain FrameLayout.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
