/*
 * Shows topic posts for an item passed as a serialized RetEntity under "data", split into three
 * tabs. Each tab is a TopicListFragment built from its label and the item id. initData must run
 * before initView and before the pager adapter is created, because both read id and knowTitle. The
 * publish button opens PostTopicActivity with the same id.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;

/**
 * 话题
 *
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TopicActivity";
	/**
	 * The array order sets the page index of each tab, and its length sets the page count.
	 */
	private static final String[] CONTENT = new String[] { "全部", "热门",
			"附近" };
	private TabPageIndicator indicator;
	private TextView message_title;
	private ImageButton ib_back;
	private ImageButton ib_publish;
	private String id;
	private RetEntity ret;
	private String knowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topic);
		initData();
		initView();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	
	private void initData() {
		// The activity expects this extra; initData reads its id and title straight away.
		ret = (RetEntity)getIntent().getSerializableExtra("data");
		id = ret.getId();
		knowTitle = ret.getKnowTitle();
		Logger.i(TAG, "id:"+ret.getId());
	}


	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText(knowTitle);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_publish = (ImageButton) findViewById(R.id.ib_publish);
		ib_publish.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index inside the array. With three tabs, positions 0 to 2 map
			// directly.
			return TopicListFragment.newInstance(CONTENT[position % CONTENT.length], id);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// These labels are Chinese characters, which have no case, so toUpperCase leaves them
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is created for every click but is only filled and started in the publish
		// branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_help_info:
			MyToast.showShort(this, "关注");
			break;
		case R.id.ib_publish:
			MyToast.showShort(this, "发布帖子");
			intent.setClass(this, PostTopicActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.ib_back:
			back();
			break;
		}
	}
}
