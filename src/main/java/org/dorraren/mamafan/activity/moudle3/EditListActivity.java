/*
 * Hosts a ViewPager of clip pages with a tab indicator. The intent's flags choose the mode: when
 * they equal 1 it shows a single "latest" page for the user in the seeUserName extra and hides the
 * tabs and the edit button; otherwise it shows a "hottest" page followed by a "latest" page with
 * no seeUserName. The edit button opens CuttingActivity.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.personcenter.EditLatestPager;

/** 剪辑列表界面 **/
public class EditListActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager pager;
	private TabPageIndicator indicator;
	private String seeUserName;
	private List<EditBasePager> pagers;
	private Intent intent;
	private int flags;
	private TextView message_title;
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};
	public String[] titles = { "最新", "最热" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_list_detail);
		// initView must run first, because initData reads the intent and flags it stores.
		initView();
		initData();

	}

	private void initData() {
		if (flags == 1) {
			indicator.setVisibility(View.GONE);
			seeUserName = intent.getStringExtra("seeUserName");
		}

		pagers = new ArrayList<EditBasePager>();

		// Each page loads 5 items per request; seeUserName stays null unless flags equal 1.
		EditLatestPager latestPager = new EditLatestPager(this, clientId, "5", seeUserName);

		if (flags != 1) {
			EditTheFirePager firePager = new EditTheFirePager(this, clientId, "5", "");
			pagers.add(firePager);// 最热
		}

		// Added last, so in normal mode index 0 is the hottest page and index 1 the latest.
		pagers.add(latestPager);// 最新

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		pager.setAdapter(myPagerAdapter);
		indicator.setViewPager(pager);
	}

	private void initView() {
		indicator = (TabPageIndicator) findViewById(R.id.edit_indicator);
		pager = (ViewPager) findViewById(R.id.edit_pager);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		TextView do_edit = (TextView) findViewById(R.id.do_edit);

		intent = getIntent();
		flags = intent.getFlags();
		if (flags == 1) {
			message_title.setText("TA的剪辑");
			do_edit.setVisibility(View.GONE);
		}

		ib_back.setOnClickListener(this);
		do_edit.setOnClickListener(this);
	}

	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			if (flags == 1) {
				return titles[0];
			} else {
				// Titles are read in reverse to match the pagers order: with two pagers, position
				// 0 gets titles[1] ("最热") and position 1 gets titles[0] ("最新").
				return titles[pagers.size() - 1 - position];
			}
		}

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the root view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EditBasePager pager = pagers.get(position);
			// Each page's root view is inflated once and reused; destroyItem only detaches it.
			View view = pager.getRootView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			EditBasePager pager = pagers.get(position);
			View view = pager.getRootView();
			container.removeView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.do_edit:
			Intent intent = new Intent(this, CuttingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
