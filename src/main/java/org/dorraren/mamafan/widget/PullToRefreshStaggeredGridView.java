package org.dorraren.mamafan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;

/**
 * 两列的可下拉刷新、上拉加载的网格；setPullUpToRefreshing在滑到底部时直接触发上拉加载
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshGridView {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setNumColumns(2);
	}

	/**
	 * 进入刷新状态并调用OnRefreshListener2.onPullUpToRefresh；正在刷新时不重复触发，
	 * 调用方加载完后用onRefreshComplete结束
	 */
	@SuppressWarnings("unchecked")
	public void setPullUpToRefreshing(PullToRefreshBase<GridView> refreshView) {
		if (isRefreshing()) {
			return;
		}
		setRefreshing(false);
		try {
			// 库里的监听器字段是私有的，且手动刷新时库不会回调它
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			OnRefreshListener2<GridView> listener = (OnRefreshListener2<GridView>) field.get(this);
			if (listener != null) {
				listener.onPullUpToRefresh(refreshView);
			}
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
