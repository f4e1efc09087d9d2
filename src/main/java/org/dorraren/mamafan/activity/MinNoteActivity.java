/*
 * Hosts two fragment pages in a ViewPager and keeps them in step with a RadioGroup of tabs and a
 * row of indicator views in ll_view. Swiping to a page clicks the matching radio button and
 * recolours the tabs, while checking a tab moves the pager. Both directions rely on the tab
 * children and the indicator children sharing the page order.
 */
package org.dorraren.mamafan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.personcenter.MinNoteFragment;

public class MinNoteActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	private MinNotePagerAdapter mAdapter;
	private RadioGroup mTopTab;
	private LinearLayout ll_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_min_note);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(this);

		mTopTab = (RadioGroup) findViewById(R.id.top_tab);
		mTopTab.setOnCheckedChangeListener(this);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new MinNoteFragment());
		// Index order here is page order: index 0 matches rb_min_note and index 1 matches
		// rb_min_floor in onCheckedChanged.
		mFragments.add(new MinFloorFragment());
		
		mAdapter = new MinNotePagerAdapter(getSupportFragmentManager());
		// Checking before the adapter is attached only fires onCheckedChanged with the pager at
		// position 0, which needs no move.
		mTopTab.check(R.id.rb_min_note);
		mAdapter.bindData(mFragments);
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * arg0 indexes both the mTopTab children and the ll_view children, so each group must have at
	 * least as many children as there are pages, and every mTopTab child must be a RadioButton for
	 * the casts to succeed.
	 */
	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) mTopTab.getChildAt(arg0)).performClick();
		// 跟着ViewPager动画变色
		for (int i = 0; i < mTopTab.getChildCount(); i++) 
		{	
			if (i == arg0) {
				((RadioButton) mTopTab.getChildAt(i)).setTextColor(getResources().getColor(R.color.actionbar_bg));
				ll_view.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				((RadioButton) mTopTab.getChildAt(i)).setTextColor(Color.BLACK);
				ll_view.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int position = mViewPager.getCurrentItem(); // mViewPager的选中项
		switch (checkedId) {
		case R.id.rb_min_note: // 帖子
			// Moving only when the pager is on another page stops the tab click made in
			// onPageSelected from setting the page again.
			if (position != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.rb_min_floor: // 楼层
			if (position != 1) {
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 适配器
	 */
	private static class MinNotePagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public MinNotePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A null list is ignored. Otherwise the adapter keeps the caller's list itself, so later
		 * changes to that list are seen by getItem and getCount.
		 */
		public void bindData(ArrayList<Fragment> fragments) {
			if (fragments != null) {
				this.fragments = fragments;
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys return false and go on to default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}
	
}
