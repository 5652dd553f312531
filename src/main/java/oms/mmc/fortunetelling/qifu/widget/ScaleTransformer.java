/*
 * A ViewPager.PageTransformer that shrinks, fades and shifts each page according to how far its
 * center is from the pager's center. The distance is worked out from layout positions and scroll,
 * and the position argument is not used.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private int offset;
    private ViewPager pager;

    public ScaleTransformer(Context context) {
        offset = dpToPx(context, 180);
    }

    private int dpToPx(Context context, float dp) {
        // Converts dp to pixels and rounds to the nearest pixel. At a density of 3, 180 dp gives
        // 540 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    public void transformPage(View page, float position) {
        if (pager == null) {
            pager = (ViewPager) page.getParent();
        }
        /** pageLeftOffset 负值左移，正值右移 */
        int pageLeftOffset = page.getLeft() - pager.getScrollX() + (page.getMeasuredWidth() / 2) - (pager.getMeasuredWidth() / 2);
        // The page's center offset is divided by the pager width and scaled by 0.38 for size and
        // 0.88 for fading. For example, with a width of 1000 and an offset of 500, scale is 0.81,
        // alpha is 0.56, and the page shifts by -0.19 × offset toward the center.
        float realOffset = (float) pageLeftOffset * 0.38f / pager.getMeasuredWidth();
        float realOffset2 = (float) pageLeftOffset * 0.88f / pager.getMeasuredWidth();

        float scale = 1 - Math.abs(realOffset);
        float alpha = 1 - Math.abs(realOffset2);
        // Once a page is so far away that scale is 0 or less, it is left exactly as it was last
        // set.
        if (scale > 0) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(alpha);
            page.setTranslationX(-offset * realOffset);
        }
    }
}
