/*
 * Hosts a three-page ViewPager with tabs drawn by a TabPageIndicator. Each page is a
 * KnowleFragment built from one entry of CONTENT, and that entry is also the page's tab title. The
 * back button closes the activity.
 */
package org.dorraren.mamafan.activity.moudle2;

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

public class knowledgeBaseActivity extends BaseActivity implements View.OnClickListener {

	private static final String[] CONTENT = new String[] { "备孕", "孕期", "育儿" };
	private TextView message_title;
	private ImageButton ib_back;
	private TabPageIndicator indicator;
	private ViewPager pager;
	private KnowleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_knowledge_base);
		initView();
	}

	private void initView() {

		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("知识库");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 3 covers every neighbour a page can have, so each page
		// stays attached while swiping once it has been created.
		pager.setOffscreenPageLimit(3);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		adapter = new KnowleAdapter(getSupportFragmentManager());
		// The indicator reads the page count and titles from the pager's adapter, so the adapter
		// must be set first.
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	class KnowleAdapter extends FragmentPagerAdapter {

		public KnowleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position. getCount is 3, so position runs from 0 to 2 and the modulo leaves it
			// unchanged; for example, position 2 gives CONTENT[2].
			return KnowleFragment.newInstance(CONTENT[position % CONTENT.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
