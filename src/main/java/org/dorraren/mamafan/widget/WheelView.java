package org.dorraren.mamafan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.adapter.WheelViewAdapter;

/**
 * 竖直滚轮：当前项居中，上下各显示visibleItems/2项；上下拖动每过一项高度就换一项
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int i = currentItem - visibleItems / 2; i <= currentItem + (visibleItems - 1) / 2; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item == null) {
				continue;
			}
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int step = getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight()
					: (int) (40 * getResources().getDisplayMetrics().density);
			float dy = event.getY() - lastY;
			if (Math.abs(dy) >= step) {
				// 手指下拉显示前一项，上推显示后一项
				setCurrentItem(currentItem + (dy > 0 ? -1 : 1));
				lastY += dy > 0 ? step : -step;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
