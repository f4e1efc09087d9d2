/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. Intercepted events go
 * to a GestureDetector: a finished tap makes onInterceptTouchEvent report the child under the
 * finger, and a long press is reported from inside the detector's own callback.
 */
package RecyclerItemClickListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目的点击、长按监听：按触摸位置找到条目，回调它的 View 和位置
 */
public class RecyclerItemClickListener_2 implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private final OnItemClickListener mListener;
	private final GestureDetector mGestureDetector;

	public RecyclerItemClickListener_2(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes mGestureDetector.onTouchEvent return true for the up event
				// of a tap, and onInterceptTouchEvent uses that signal to fire onItemClick.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && mListener != null) {
					mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		View child = view.findChildViewUnder(e.getX(), e.getY());
		// Because of short-circuit order, the detector only sees events that land on a child while
		// a listener is set. On a tap the click fires and the event is intercepted.
		if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
			mListener.onItemClick(child, view.getChildAdapterPosition(child));
			return true;
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
