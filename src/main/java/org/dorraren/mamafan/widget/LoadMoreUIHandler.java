/*
 * Callbacks that update the load-more view while loading, when finished, while waiting and on
 * error.
 */
package org.dorraren.mamafan.widget;

public interface LoadMoreUIHandler {
	public void onLoading(LoadMoreContainer container);
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);
	public void onWaitToLoadMore(LoadMoreContainer container);
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
