/*
 * Methods a paging container offers: a handler for the next page, and calls reporting whether more
 * pages remain.
 */
package oms.mmc.widget.loadmore;

/**
 * 滚到底部时加载下一页的容器
 */
public interface LoadMoreContainer {

    void setShowLoadingForFirstPage(boolean show);

    void setLoadMoreHandler(LoadMoreHandler handler);

    void setHasMore(boolean hasMore);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
