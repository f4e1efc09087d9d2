/*
 * Hosts five circle pages in a ViewPager with a tab indicator whose titles come from CONTENT. The
 * pages are built by an adapter on the child FragmentManager, since they are nested inside this
 * fragment.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.CityInCircleFragment;

/**
 * 圈子：我的、同城、医院、同龄、话题五页，各页由子 FragmentManager 管理
 */
public class CircleFragment extends BaseFragment {

	private static final String[] CONTENT = new String[] { "我的", "同城", "医院", "同龄", "话题" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The limit equals the page count (5), so every page stays alive once created and is not
		// rebuilt when the user swipes back.
		pager.setOffscreenPageLimit(CONTENT.length);
		pager.setAdapter(new CircleAdapter(getChildFragmentManager()));
		((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
		return view;
	}

	class CircleAdapter extends FragmentPagerAdapter {

		public CircleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The order of positions must match CONTENT so each title sits over its page. Position
			// 4, and any value outside 0 to 3, falls to the topic page.
			switch (position) {
			case 0:
				return MineInCircleFragment.newInstance();
			case 1:
				return CityInCircleFragment.newInstance();
			case 2:
				return HospitalInCircleFragment.newInstance();
			case 3:
				return SameAgeInCircleFragment.newInstance();
			default:
				return TopicInCircleFragment.newInstance();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
