/*
 * Caches the child views of one inflated list-item layout so an adapter can reuse rows. The static
 * get either inflates a new row or recovers the holder stored in a recycled row's tag. The setters
 * look views up through findView and return this, so calls can be chained. The adapter then
 * returns getConvertView.
 */
package oms.mmc.fortunetelling.qifu.module.lamp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> views;
    private int position;
    private View convertView;
    private Context context;
    private int layoutId;

    /**
     * Inflates with attachToRoot false so the adapter can return the row itself, and stores the
     * holder in the root's tag for get to recover later.
     */
    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must have been created here, so its tag is a ViewHolder; any other
     * tag makes the cast fail. On reuse only position is updated, and layoutId and context keep
     * their first values.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The first lookup of an id searches the row, and later lookups come from the SparseArray. The
     * parameter is a view id despite its name.
     */
    public <T extends View> T findView(int layoutId) {
        View view = views.get(layoutId);
        if (view == null) {
            view = convertView.findViewById(layoutId);
            views.put(layoutId, view);
        }
        return (T) view;
    }

    /**
     * From API 11 the view's alpha is set directly. Older versions get a zero-length
     * AlphaAnimation with fillAfter, which holds the given alpha after it ends.
     */
    @SuppressLint("NewApi")
    public ViewHolder setAlpha2(int id, float alpha) {
        // 3.0有这个方法
        if (Build.VERSION.SDK_INT >= 11) {
            findView(id).setAlpha(alpha);
        } else {
            // 用AlphaAnimation制作透明效果
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(alpha, alpha);
            mAlphaAnimation.setDuration(0);
            mAlphaAnimation.setFillAfter(true);
            findView(id).startAnimation(mAlphaAnimation);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int btnId, View.OnClickListener listener) {
        View view = findView(btnId);
        // Tags the clicked view with the row position as an Integer so one shared listener can
        // tell which row was tapped. This replaces any earlier tag on that view.
        view.setTag(getPosition());
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setText2(int id, String text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }


    /**
     * False gives INVISIBLE, not GONE, so the hidden view still takes up its space.
     */
    public ViewHolder setVisible(int id, boolean visiable) {
        findView(id).setVisibility(
                visiable ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
