/*
 * The last child is the content. onInterceptTouchEvent takes over the gesture after a downward
 * move of more than 8 px when the handler allows it, and onTouchEvent then shifts the content by
 * the pull divided by resistance. Reaching refreshDistance starts a refresh on release, or at once
 * when pullToRefresh is set. autoRefresh calls the handler, and refreshComplete puts the content
 * back.
 */
package oms.mmc.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：内容在顶部时向下拉过一定距离（阻力与比例可设）后松手即开始刷新
 */
public class PtrFrameLayout extends FrameLayout {

    private PtrHandler handler;
    private float resistance = 1.7f;
    private float ratioToRefresh = 1.2f;
    private boolean pullToRefresh = false;
    private boolean keepHeaderWhenRefresh = true;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean refreshing = false;
    private float downY;
    private float offset;
    private boolean dragging;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    protected View getContentView() {
        // The last child, drawn on top in a FrameLayout, is treated as the content.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * 不经手势直接开始刷新
     */
    public void autoRefresh() {
        if (refreshing || handler == null) {
            return;
        }
        // Set before calling the handler so a nested call is ignored.
        refreshing = true;
        handler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        offset = 0;
        View content = getContentView();
        if (content != null) {
            // Returns the content to its place at once, without animation.
            content.setTranslationY(0);
        }
    }

    private float refreshDistance() {
        // 60 dp times the ratio, e.g. density 2 and ratio 1.2 give 144 px; with resistance 1.7 the
        // finger must travel about 245 px.
        return 60 * getResources().getDisplayMetrics().density * ratioToRefresh;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No new pull starts while a refresh is running.
        if (refreshing || handler == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 8 raw pixels, and the header argument is always null here.
                if (ev.getY() - downY > 8 && handler.checkCanDoRefresh(this, getContentView(), null)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View content = getContentView();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so moving back above the start point never lifts the content.
                offset = Math.max(0, (ev.getY() - downY) / resistance);
                if (content != null) {
                    content.setTranslationY(offset);
                }
                if (pullToRefresh && offset >= refreshDistance()) {
                    // Ends the drag so later events of this gesture go to the FrameLayout; the
                    // content stays shifted until refreshComplete.
                    dragging = false;
                    autoRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= refreshDistance()) {
                    autoRefresh();
                }
                // During a refresh with keepHeaderWhenRefresh set, the content stays shifted;
                // otherwise it animates back over durationToClose ms.
                if (!refreshing || !keepHeaderWhenRefresh) {
                    offset = 0;
                    if (content != null) {
                        content.animate().translationY(0).setDuration(durationToClose).start();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
