/*
 * A ScrollView that reports when scrolling has stopped. startScrollCheck records scrollY and posts
 * a check every 100 ms. The check calls the listener once two readings in a row are equal.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private OnScrollStoppedListener scrollListener;
    private int checkDelay = 100;
    private int lastScrollY;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // If scrollY is unchanged since the last reading, scrolling has stopped and the chain
            // ends. Otherwise the new value is stored and the check is posted again.
            if (lastScrollY - scrollY == 0) {
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(checkRunnable, checkDelay);
            }
        }
    };

    public interface OnScrollStoppedListener {
        /** 滚动停止 */
        void onScrollStopped();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 判断滚动滚动状态 */
    public void startScrollCheck() {
        // Each call posts its own check, so calling this while a check is still pending runs two
        // chains side by side.
        lastScrollY = getScrollY();
        postDelayed(checkRunnable, checkDelay);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.scrollListener = listener;
    }
}
