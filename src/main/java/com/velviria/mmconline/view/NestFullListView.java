/*
 * Vertical LinearLayout that shows every adapter item as a real child view, with no recycling or
 * scrolling of its own. updateViews matches the children to the adapter: it drops surplus rows
 * from the end, reuses rows already present, inflates missing ones, and rebinds every row with
 * fresh click handlers. setAdapter and refresh both run it. The listener may be set at any time,
 * because the handlers read it only when a row is clicked.
 */
package com.velviria.mmconline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 放在 ScrollView 里的列表：把适配器的每一行都排出来（不复用、不滚动）。
 */
public class NestFullListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(NestFullListView listView, View convertView, int position);

        void onItemLongClick(NestFullListView listView, View convertView, int position);
    }

    private BaseListAdapter<?> adapter;
    private OnItemClickListener listener;

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseListAdapter<?> adapter) {
        this.adapter = adapter;
        updateViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        updateViews();
    }

    /** 按适配器当前的数据重排各行：多的行移除，少的行补上 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateViews() {
        // A null adapter counts as zero rows, so every child is removed.
        int count = adapter == null ? 0 : adapter.getCount();
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View row;
            if (i < getChildCount()) {
                row = getChildAt(i);
            } else {
                row = LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(), this, false);
                // bindView below casts each row's tag to ListItemHolder, so each newly inflated
                // row gets one here.
                row.setTag(new ListItemHolder(row));
                addView(row);
            }
            // Copied into a final local so each handler reports its own row index.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(NestFullListView.this, v, position);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(NestFullListView.this, v, position);
                    }
                    // Returns true even when no listener is set, so a long press is consumed and
                    // never also triggers a click.
                    return true;
                }
            });
            ((BaseListAdapter) adapter).bindView(i, adapter.getItem(i), (ListItemHolder) row.getTag());
        }
    }
}
