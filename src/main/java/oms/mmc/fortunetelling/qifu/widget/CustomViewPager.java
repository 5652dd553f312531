/*
 * A ViewPager whose swiping can be turned off through setSildingEnabled.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写了禁止滑动的方法
 */
public class CustomViewPager extends ViewPager {
    private boolean slidingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, both touch methods return false without calling super. The pager neither
        // intercepts nor scrolls, and touches stay with its children.
        return slidingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slidingEnabled && super.onTouchEvent(event);
    }

    public void setSildingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

}
