/*
 * Draws the theme's list divider after each RecyclerView child and reserves room for it.
 * getItemOffsets adds the divider's thickness below each item in vertical mode, or to its right
 * otherwise. onDraw paints the drawable into that gap, spanning the parent minus its padding. Both
 * methods do nothing when the theme supplies no divider.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线，使用主题的listDivider；orientation取LinearLayoutManager.HORIZONTAL/VERTICAL
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;
	private final int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	/**
	 * Thickness comes from the drawable's intrinsic height or width, floored at 1px, so a drawable
	 * reporting -1 (no intrinsic size) or 0 still takes one pixel.
	 */
	private int size() {
		return Math.max(1, mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight()
				: mDivider.getIntrinsicWidth());
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Any orientation value other than VERTICAL takes the horizontal branch, here and in
			// getItemOffsets.
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				// The divider starts just past the child's bottom margin, inside the offset that
				// getItemOffsets reserved.
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + size());
			} else {
				int left = child.getRight() + params.rightMargin;
				mDivider.setBounds(left, parent.getPaddingTop(), left + size(),
						parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, size());
		} else {
			outRect.set(0, 0, size(), 0);
		}
	}
}
