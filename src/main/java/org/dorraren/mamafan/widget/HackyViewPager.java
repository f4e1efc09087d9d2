/*
 * ViewPager that returns false from onInterceptTouchEvent when the superclass throws
 * IllegalArgumentException. The event is then not intercepted and reaches the child instead of
 * crashing the app.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 缩放图片时多点触控会让ViewPager抛出IllegalArgumentException，这里吞掉该异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
