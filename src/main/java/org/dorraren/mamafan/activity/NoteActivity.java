/*
 * Hosts two fragment pages in a ViewPager under a two-button radio tab bar and keeps the pager and
 * tabs in step. Selecting a page clicks the matching radio button and recolours the tabs and
 * indicator bars. Checking a radio button moves the pager only when it is not already on that
 * page, which stops the two listeners from calling each other endlessly. Radio buttons, indicator
 * views in ll_view and fragments are matched by index, so they must stay in the same order.
 */
package org.dorraren.mamafan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.dorraren.mamafan.R;

/**
 * 笔记主界面
 */
public class NoteActivity extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	private ViewPager mViewPager;		//viewPager
	private RadioGroup mTopTab;			//顶部标签
	private NotePagerAdapter mAdapter;	//ViewPager的适配器
	private ImageButton ib_back;		//回退
	private LinearLayout ll_view;
	private ArrayList<Fragment> mFragments;		//添加的碎片界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		mTopTab = (RadioGroup) findViewById(R.id.top_tab);
		mTopTab.setOnCheckedChangeListener(this);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new FoundFragment());
		mFragments.add(new PartakeFragment());
		// Checked before the adapter is attached, while getCurrentItem is 0, so onCheckedChanged
		// does not move the pager.
		mTopTab.check(R.id.rb_cj);
		
		mAdapter = new NotePagerAdapter(getSupportFragmentManager());
		mAdapter.bindData(mFragments);
		mViewPager.setAdapter(mAdapter);
	}
	
	private static class NotePagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public NotePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A null list is ignored and the previous list, initially empty, is kept.
		 */
		public void bindData(ArrayList<Fragment> fragments) {
			if (fragments != null) {
				this.fragments = fragments;
			}
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * performClick on the radio at position triggers onCheckedChanged, which finds the pager
	 * already on that page and does nothing more.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) mTopTab.getChildAt(position)).performClick();
		/**选中页的标签字体变色并显示下方指示条*/
		for(int i = 0;i<mTopTab.getChildCount();i++){
			// Only the selected tab gets the action bar colour and a visible indicator; every
			// other tab turns black with its indicator hidden.
			if(i == position){
				((RadioButton) mTopTab.getChildAt(i)).setTextColor(getResources().getColor(R.color.actionbar_bg));
				ll_view.getChildAt(i).setVisibility(View.VISIBLE);
			}else{
				((RadioButton) mTopTab.getChildAt(i)).setTextColor(Color.BLACK);
				ll_view.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkId) {
		int index =  mViewPager.getCurrentItem();
		switch (checkId) {
		case R.id.rb_cj:
			if(index != 0){
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.rb_cy:
			if(index != 1){
				mViewPager.setCurrentItem(1);
			}
			break;
		}
	}

	/**
	 * Only ib_back registers this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View arg0) {
		finish();
	}
	
}
