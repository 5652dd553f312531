/*
 * Called by a container when it wants the next page loaded.
 */
package oms.mmc.widget.loadmore;

public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer container);
}
