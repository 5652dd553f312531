package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表 / 翻页适配器的单项视图：createView 新建，bindView 填数据。
 */
public abstract class ItemViewCreator<T> {

    public abstract View createView(LayoutInflater inflater, int position, T data);

    public abstract void bindView(View view, int position, T data);
}
