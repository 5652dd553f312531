/*
 * Callbacks that decide whether a pull may start and that run the refresh.
 */
package oms.mmc.widget.refresh;

import android.view.View;

/**
 * 下拉刷新的处理
 */
public interface PtrHandler {

    void onRefreshBegin(PtrFrameLayout frame);

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
