/*
 * Contract for a container that loads more items. Callers set auto-loading, the load-more view and
 * both handlers, then report each load through loadMoreFinish or loadMoreError.
 */
package org.dorraren.mamafan.widget;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

	void setAutoLoadMore(boolean autoLoadMore);

	void setShowLoadingForFirstPage(boolean showLoading);

	void setLoadMoreView(View loadMoreView);

	void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);

	void setLoadMoreHandler(LoadMoreHandler loadMoreHandler);

	void loadMoreError(int errorCode, String errorMessage);

	void loadMoreFinish(boolean isEmpty, boolean hasMore);

	void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);
}
