/*
 * Single callback through which a container asks its owner to load more.
 */
package org.dorraren.mamafan.widget;

public interface LoadMoreHandler {

	void onLoadMore(LoadMoreContainer loadMoreContainer);

}
