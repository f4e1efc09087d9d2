package org.dorraren.mamafan.activity.moudle3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * A tabbed screen of nearby activities, with one NearbyActivitiesFragment per CONTENT entry.
 */
public class NearbyActivitiesActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tab titles. A tab's index is also handed to the fragment, which uses it to pick
	 * Constant.activityType[position]. The two orders must stay aligned.
	 */
	private static final String[] CONTENT = new String[] { "全部", "讲座", "聚会",
			"亲子游" };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby_activities);
		LayoutInflater inflater = LayoutInflater.from(this);
		Context context = new ContextThemeWrapper(this,
				R.style.PageIndicatorDefaults);
		inflater.cloneInContext(context);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		TextView message_title = (TextView) findViewById(R.id.message_title);

		Button bt_create = (Button) findViewById(R.id.bt_create);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_create.setVisibility(View.VISIBLE);

		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);

		message_title.setText("附近活动");
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
			// The position passed in selects the activity type.
			return new NearbyActivitiesFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// toUpperCase leaves these Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.bt_create:
			// Opening the create screen is gated on isLogin().
			if (isLogin()) {
				startActivity(new Intent(context, CreateActivitiesActivity.class));
			}
			break;

		default:
			break;
		}
	}
}
