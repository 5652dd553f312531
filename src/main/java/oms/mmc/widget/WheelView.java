/*
 * Draws a vertical picker by hand from item views that an AbstractWheelTextAdapter supplies,
 * rather than holding them as children. onDraw binds up to seven cached views around currentItem
 * and paints each one shifted by offset. Touch moves offset, and scrollByOffset turns each half
 * item of drag into a one-step change of currentItem, so offset stays within half an item; on
 * release the rows snap back to the centre. A tap above or below the centre jumps by the number of
 * rows tapped. Change listeners hear every index change, including those made during a drag, and
 * scroll listeners hear when a drag starts and ends.
 */
package oms.mmc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.widget.wheel.AbstractWheelTextAdapter;

/**
 * 竖直滚轮：显示当前项及上下各两项，上下拖动换项，松手时对齐到最近的项，点上下的项直接选中。
 */
public class WheelView extends View {

    /** 当前项改变 */
    public interface OnWheelChangeListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /** 开始、结束拖动 */
    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    /**
     * Number of rows shown in full; item height times this, plus padding, gives the requested
     * height.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * Pixel shift of all rows from their resting place; it is positive while the wheel is dragged
     * down, which brings earlier items toward the centre.
     */
    private float offset;
    private float lastY;
    private float downY;
    private boolean dragging;
    /**
     * One reused view per draw slot, so each row keeps its own view between frames; the list is
     * cleared whenever the data changes.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private final List<OnWheelChangeListener> changeListeners = new ArrayList<OnWheelChangeListener>();
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint linePaint = new Paint();
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps currentItem inside a shrunk list, e.g. 10 items becoming 4 moves item 7 to 3;
            // an empty list leaves it unchanged. The cached views are dropped because they hold
            // old data, and layout is redone because the item height may change.
            int count = getItemsCount();
            if (count > 0 && currentItem >= count) {
                currentItem = count - 1;
            }
            itemViews.clear();
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFB22222);
        linePaint.setStrokeWidth(2);
        touchSlop = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Applies the same reset at once for the new adapter, including a null one.
        observer.onChanged();
    }

    /** 加入监听：OnWheelChangeListener 和/或 OnWheelScrollListener */
    public void addListener(Object listener) {
        // An object implementing both interfaces is added to both lists; any other object is
        // ignored.
        if (listener instanceof OnWheelChangeListener) {
            changeListeners.add((OnWheelChangeListener) listener);
        }
        if (listener instanceof OnWheelScrollListener) {
            scrollListeners.add((OnWheelScrollListener) listener);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wraps the index into range, e.g. with count 10, -1 gives 9 and 12 gives 2;
                // without cyclic, 12 is clamped to 9.
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Resetting offset recentres the new item; setCurrentItemKeepOffset puts the offset
            // back during a drag.
            offset = 0;
            invalidate();
            // Iterates a copy so a listener can add listeners while it is being notified.
            for (OnWheelChangeListener l : new ArrayList<OnWheelChangeListener>(changeListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    private int itemHeight() {
        // Measures the view bound to the current item in slot 0 at the wheel's width; with no
        // item, or a zero measured height, it falls back to 40 dp.
        View v = getItemView(currentItem, 0);
        if (v != null) {
            measureItem(v);
            if (v.getMeasuredHeight() > 0) {
                return v.getMeasuredHeight();
            }
        }
        return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void measureItem(View v) {
        // Before layout the width is zero, so a quarter of the screen width is used for measuring
        // instead.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels / 4;
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private View getItemView(int index, int slot) {
        if (adapter == null || index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Pads the cache with nulls so the slot exists; the stored view is handed back to the
        // adapter as convertView for reuse.
        while (itemViews.size() <= slot) {
            itemViews.add(null);
        }
        View v = adapter.getItem(index, itemViews.get(slot), null);
        itemViews.set(slot, v);
        return v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for five rows of item height plus padding; resolveSize lets the parent's height
        // spec override that.
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        float centerTop = (getHeight() - h) / 2f;
        // Covers three rows above and three below the centre, one more than are shown, so rows
        // sliding in during a drag are drawn before they reach the edge.
        int half = VISIBLE_ITEMS / 2 + 1;
        // Slots advance only for rows that are drawn, which gives each row a distinct cached view.
        int slot = 0;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View v = getItemView(index, slot++);
            if (v == null) {
                continue;
            }
            measureItem(v);
            v.layout(0, 0, getWidth(), h);
            // E.g. with a view height of 500 and h 100, centerTop is 200, so row -1 sits at 100
            // plus offset.
            float top = centerTop + i * h + offset;
            int save = canvas.save();
            canvas.translate(0, top);
            if (i != 0) {
                v.setAlpha(0.5f);
            } else {
                v.setAlpha(1f);
            }
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Two lines frame the centre row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downY = lastY;
                dragging = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                if (dragging) {
                    // Adds the movement since the last event, so offset follows the finger.
                    offset += event.getY() - lastY;
                    lastY = event.getY();
                    scrollByOffset(h);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (Math.abs(offset) > h / 2f) {
                        setCurrentItem(currentItem + (offset > 0 ? -1 : 1));
                    }
                    // Zeroing offset snaps the current item back to the centre row.
                    offset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollListeners)) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击上下的项：移到该项
                    float centerTop = (getHeight() - h) / 2f;
                    // Counts rows from the centre: with centerTop 200 and h 100, y 120 gives
                    // floor(-0.8) = -1, the row above, while y 250 gives 0 and keeps the current
                    // item.
                    int steps = (int) Math.floor((event.getY() - centerTop) / h);
                    if (steps != 0) {
                        setCurrentItem(currentItem + steps);
                    }
                    performClick();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 拖过半项时换项，offset 保持在半项以内；不循环时到头就停 */
    private void scrollByOffset(int h) {
        // E.g. with h 100 and offset 130, offset becomes 30 and the item moves back one. Without
        // cyclic, at item 0 offset is capped at half an item and the loop stops.
        while (offset > h / 2f) {
            if (!cyclic && currentItem == 0) {
                offset = Math.min(offset, h / 2f);
                break;
            }
            offset -= h;
            setCurrentItemKeepOffset(currentItem - 1);
        }
        // Dragging up moves forward the same way, capped at the last item.
        while (offset < -h / 2f) {
            if (!cyclic && currentItem == getItemsCount() - 1) {
                offset = Math.max(offset, -h / 2f);
                break;
            }
            offset += h;
            setCurrentItemKeepOffset(currentItem + 1);
        }
    }

    private void setCurrentItemKeepOffset(int index) {
        // setCurrentItem zeroes offset; restoring it lets the rows keep following the finger.
        float keep = offset;
        setCurrentItem(index);
        offset = keep;
    }
}
