/*
 * After inflation the container takes its ListView child and replaces that list's scroll listener
 * with one that calls tryLoadMore whenever the last row is in view. The loading flag ensures the
 * repeated scroll callbacks start only one request until loadMoreFinish clears it. A footer exists
 * only after setupDefaultFooter; without it the flags still work, but nothing is shown.
 */
package oms.mmc.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import oms.mmc.R;

/**
 * 包着一个 ListView：滚到最后一项且还有下一页时调用 LoadMoreHandler，底部显示加载状态
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView listView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean showLoadingForFirstPage = false;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are ListViews, the last one is used.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
            }
        }
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // E.g. first 10, visible 5 and total 15 mean the last row is showing.
                    if (total > 0 && first + visible >= total) {
                        tryLoadMore();
                    }
                }
            });
        }
    }

    public void setupDefaultFooter() {
        // Needs the list found during inflation, and runs only once.
        if (footer != null || listView == null) {
            return;
        }
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setVisibility(View.GONE);
        // Added as not selectable; it stays hidden until a load starts.
        listView.addFooterView(footer, null, false);
    }

    private void tryLoadMore() {
        // Does nothing while a page is loading, when no pages remain, or when no handler is set.
        if (loading || !hasMore || handler == null) {
            return;
        }
        loading = true;
        showFooter(R.string.oms_mmc_load_more_loading);
        handler.onLoadMore(this);
    }

    private void showFooter(int textId) {
        if (footer != null) {
            footer.setText(textId);
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setShowLoadingForFirstPage(boolean show) {
        this.showLoadingForFirstPage = show;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // Cleared before the footer check so the next page can load even without a footer.
        loading = false;
        this.hasMore = hasMore;
        if (footer == null) {
            return;
        }
        // An empty page or no further pages shows the no-more text; otherwise the footer hides
        // until the next load.
        if (emptyResult || !hasMore) {
            showFooter(R.string.oms_mmc_load_more_no_more);
        } else {
            footer.setVisibility(View.GONE);
        }
    }
}
