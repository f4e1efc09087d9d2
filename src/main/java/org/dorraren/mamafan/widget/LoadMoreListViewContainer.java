/*
 * Finds the first ListView among its inflated children and watches its scrolling to drive paging.
 * When scrolling stops near the end, or when the footer view is tapped, it asks the
 * LoadMoreHandler for the next page. The caller must then call loadMoreFinish or loadMoreError,
 * which clear the loading flag and update the footer through LoadMoreUIHandler. mIsLoading,
 * mHasMore, mListEmpty and mLoadError together decide whether another load may start. A caller's
 * own scroll listener is chained through setOnScrollListener rather than set on the ListView.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 包着一个ListView的容器：滑到底部停下（或点底部视图）时调用LoadMoreHandler加载下一页，
 * 调用方用loadMoreFinish/loadMoreError报告结果
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

	private ListView mListView;
	private View mFooterView;
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private LoadMoreHandler mLoadMoreHandler;
	private AbsListView.OnScrollListener mOnScrollListener;
	/**
	 * True from a load request until loadMoreFinish or loadMoreError; it blocks overlapping
	 * requests.
	 */
	private boolean mIsLoading;
	private boolean mHasMore = false;
	private boolean mAutoLoadMore = true;
	private boolean mLoadError = false;
	/**
	 * Starts true so the first load can begin even though mHasMore is still false.
	 */
	private boolean mListEmpty = true;
	private boolean mShowLoadingForFirstPage = false;
	private boolean mIsEnd;

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Stops at the first ListView child. mListView has to be found here, since the scroll
		// listener and footer methods all use it.
		for (int i = 0; i < getChildCount() && mListView == null; i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
			}
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				// A load is triggered only when scrolling settles while mIsEnd is set, not on
				// every onScroll call.
				if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
					onReachBottom();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The end counts as reached when the last visible position reaches totalItemCount
				// − 1, a total that includes the footer. With 20 items plus a footer the total is
				// 21; showing positions 12 to 19 gives 12 + 8 = 20 ≥ 20.
				mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}

	/**
	 * 使用默认的底部文字视图显示加载状态
	 */
	public void useDefaultHeader() {
		DefaultFooterView footerView = new DefaultFooterView(getContext());
		setLoadMoreView(footerView);
		setLoadMoreUIHandler(footerView);
	}

	private void onReachBottom() {
		// After an error, scrolling does not retry; only a footer tap clears mLoadError.
		if (mLoadError) {
			return;
		}
		// With auto-load off, reaching the bottom only shows the waiting state, and only when more
		// pages exist.
		if (mAutoLoadMore) {
			tryToPerformLoadMore();
		} else if (mHasMore && mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onWaitToLoadMore(this);
		}
	}

	private void tryToPerformLoadMore() {
		// A load proceeds when none is running and either more pages exist or the list is still
		// empty. That lets the first page load before mHasMore is known.
		if (mIsLoading || (!mHasMore && !mListEmpty)) {
			return;
		}
		mIsLoading = true;
		// The loading state is shown for later pages, and for the first page only after
		// setShowLoadingForFirstPage(true).
		if (mLoadMoreUIHandler != null && (!mListEmpty || mShowLoadingForFirstPage)) {
			mLoadMoreUIHandler.onLoading(this);
		}
		if (mLoadMoreHandler != null) {
			mLoadMoreHandler.onLoadMore(this);
		}
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setLoadMoreView(View loadMoreView) {
		// Replaces any earlier footer. Its click listener clears the error flag, so a tap can
		// retry after a failure.
		if (mFooterView != null) {
			mListView.removeFooterView(mFooterView);
		}
		mFooterView = loadMoreView;
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadError = false;
				tryToPerformLoadMore();
			}
		});
		mListView.addFooterView(mFooterView);
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
		mLoadMoreUIHandler = loadMoreUIHandler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
		mLoadMoreHandler = loadMoreHandler;
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		mIsLoading = false;
		mLoadError = true;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
		}
	}

	@Override
	public void loadMoreFinish(boolean isEmpty, boolean hasMore) {
		mLoadError = false;
		// Records whether the list is empty and whether more pages exist; both feed the next
		// tryToPerformLoadMore check.
		mListEmpty = isEmpty;
		mIsLoading = false;
		mHasMore = hasMore;
		if (mLoadMoreUIHandler != null) {
			mLoadMoreUIHandler.onLoadFinish(this, isEmpty, hasMore);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/**
	 * 默认底部视图：一行文字显示"加载中""点击加载更多""没有更多了"或失败提示
	 */
	private static class DefaultFooterView extends TextView implements LoadMoreUIHandler {

		/**
		 * The footer starts hidden until the first state callback makes it visible.
		 */
		DefaultFooterView(Context context) {
			super(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setGravity(Gravity.CENTER);
			setTextColor(Color.GRAY);
			setVisibility(GONE);
		}

		@Override
		public void onLoading(LoadMoreContainer container) {
			show("加载中...");
		}

		@Override
		public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
			// With more pages to come, the footer becomes INVISIBLE rather than GONE, so it keeps
			// its height.
			if (!hasMore) {
				if (empty) {
					show("暂无数据");
				} else {
					show("没有更多了");
				}
			} else {
				setVisibility(INVISIBLE);
			}
		}

		@Override
		public void onWaitToLoadMore(LoadMoreContainer container) {
			show("点击加载更多");
		}

		@Override
		public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
			show("加载失败，点击重试");
		}

		private void show(String text) {
			setVisibility(VISIBLE);
			setText(text);
		}
	}
}
