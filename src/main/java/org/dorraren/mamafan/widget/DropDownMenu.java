/*
 * Vertical layout with a row of tabs above a frame that stacks the caller's content, a full-size
 * mask, and a panel holding one popup view per tab. setDropDownMenu must be called before any tab,
 * closeMenu or setTabText call, because it creates the mask, the panel and the tabs they use.
 * current_tab_position is -1 while the menu is closed and holds the open tab's index otherwise.
 * That value drives toggling, setTabText and isShowing.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 顶部一排筛选标签，点标签在内容上方展开对应的下拉视图，再点同一标签或遮罩收起
 */
public class DropDownMenu extends LinearLayout {

	private LinearLayout tabMenuView;
	private FrameLayout popupMenuViews;
	private View maskView;
	private int current_tab_position = -1;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabMenuView = new LinearLayout(context);
		addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		// Tab i opens popupViews.get(i), so the two lists must be the same size.
		if (tabTexts.size() != popupViews.size()) {
			throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
		}
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.parseColor("#111111"));
			tab.setPadding(0, pad, 0, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchMenu(index);
				}
			});
			tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// FrameLayout draws children in the order they were added: content first, the mask over
		// it, then the panel on top. The visible mask therefore takes taps meant for the content
		// and closes the menu.
		FrameLayout containerView = new FrameLayout(getContext());
		containerView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		maskView = new View(getContext());
		maskView.setBackgroundColor(0x88888888);
		maskView.setVisibility(GONE);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		containerView.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		popupMenuViews = new FrameLayout(getContext());
		popupMenuViews.setBackgroundColor(Color.WHITE);
		popupMenuViews.setVisibility(GONE);
		// Every popup starts hidden; switchMenu shows one of them by index.
		for (View popupView : popupViews) {
			popupView.setVisibility(GONE);
			popupMenuViews.addView(popupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void switchMenu(int index) {
		// Tapping the open tab closes it. Tapping another tab switches panels directly, without
		// closing first.
		if (current_tab_position == index) {
			closeMenu();
			return;
		}
		for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
			// The panel's child index equals the tab index because the popups were added in list
			// order. With three tabs and index 1, only the second popup becomes visible.
			popupMenuViews.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
		popupMenuViews.setVisibility(VISIBLE);
		maskView.setVisibility(VISIBLE);
		current_tab_position = index;
	}

	/**
	 * 改变当前展开的标签的文字
	 */
	public void setTabText(String text) {
		// Does nothing while the menu is closed. Otherwise it renames the open tab, whose child
		// index in tabMenuView matches the tab index.
		if (current_tab_position != -1) {
			((TextView) tabMenuView.getChildAt(current_tab_position)).setText(text);
		}
	}

	public boolean isShowing() {
		return current_tab_position != -1;
	}

	public void closeMenu() {
		// A call while the menu is already closed changes nothing.
		if (current_tab_position != -1) {
			popupMenuViews.setVisibility(GONE);
			maskView.setVisibility(GONE);
			current_tab_position = -1;
		}
	}
}
