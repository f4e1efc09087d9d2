/*
 * Shows a titled screen with three swipeable tabs for doctors, nurses and midwives, each page a
 * LocalFragment built from its tab label. onCreate sets the layout and then calls initView, which
 * wires the view pager, its adapter and the tab indicator. The back button closes the activity.
 */
package org.dorraren.mamafan.activity.moudle3;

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
 * @Description: 本地医生
 *
 */
public class LocalActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tab labels. Each one is both a page title and the argument LocalFragment turns into a
	 * request type, so editing this text changes which type is fetched.
	 */
	private static final String[] CONTENT = new String[] { "医生", "护士", "助产士" };

	private TextView message_title;
	private ImageButton ib_back;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private LocalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local);
		initView();
	}

	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("本地医生");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 covers every other tab, so the views of all three lists stay alive and are
		// not rebuilt when swiping between them.
		pager.setOffscreenPageLimit(3);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		adapter = new LocalAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The indicator reads its titles and count from the pager's adapter, so it is attached
		// only after setAdapter.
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

	class LocalAdapter extends FragmentPagerAdapter {

		public LocalAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index within the three labels, e.g. 4 % 3 = 1 gives "护士".
			// getCount limits positions to 0 to 2 anyway.
			return LocalFragment.newInstance(CONTENT[position % CONTENT.length]);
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
