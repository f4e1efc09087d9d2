/*
 * Shows the real-name and anonymous pages in a ViewPager with a tab indicator. The publish button
 * opens PostTopicActivity with the sayType of the page currently shown, and the back button
 * finishes the activity.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * @Description: 痛快说：实名动态和匿名痛快说两页；发布按当前页的 sayType（实名 "1"，匿名 "0"）
 */
public class FranklyActivity extends BaseActivity implements OnClickListener {

	/** Tab titles; FranklyFragment maps each title to its list request. */
	private static final String[] CONTENT = new String[] { "实名动态", "匿名痛快说" };
	/**
	 * Runs parallel to CONTENT and is indexed by the pager's current item: page 0 gives "1" and
	 * page 1 gives "0". Both arrays must keep the same length and order.
	 */
	private static final String[] SAY_TYPE = new String[] { "1", "0" };

	/**
	 * Kept as a field so that onClick can read the current page when publish is tapped.
	 */
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_frankly);
		((TextView) findViewById(R.id.message_title)).setText("痛快说");
		((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);
		findViewById(R.id.tv_publish).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FranklyAdapter(getSupportFragmentManager()));
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_publish:
			Intent intent = new Intent(this, PostTopicActivity.class);
			// For example, publishing while the second tab is shown sends sayType "0".
			intent.putExtra("sayType", SAY_TYPE[pager.getCurrentItem()]);
			startActivity(intent);
			break;
		}
	}

	class FranklyAdapter extends FragmentPagerAdapter {

		public FranklyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its CONTENT title as its only input, so the title text also selects
			// what that page shows.
			return FranklyFragment.newInstance(CONTENT[position]);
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
