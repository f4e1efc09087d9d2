/*
 * Full-screen pager over a list of knowledge attachment images. It reads the starting position as
 * the string extra "photo" and the attachments from "knowledgeAtta1". Each resourceURL gets the
 * MainActivity.getPicture() prefix to build urls, which feed an ImagePagerAdapter inside a
 * HackyViewPager. A text indicator shows the current page and the total, and the current page is
 * saved across recreation under STATE_POSITION.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.Nnutrition;
import org.dorraren.mamafan.widget.HackyViewPager;

/**
 * 单独图片浏览页面
 */
public class ImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	private String pagerPosition;

	private TextView indicator;
	private List<Nnutrition.KnowledgeAtta> knowledgeAtta1;
	private int possion;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager); // 一个ViewPager
		pagerPosition = getIntent().getStringExtra("photo");
		knowledgeAtta1= (List<Nnutrition.KnowledgeAtta>) getIntent().getSerializableExtra("knowledgeAtta1");
		urls = new ArrayList<String>();
		for(int i = 0;i < knowledgeAtta1.size();i++){
			urls.add(MainActivity.getPicture() + knowledgeAtta1.get(i).resourceURL);
		}
		// "photo" must be a decimal integer string, or parseInt throws NumberFormatException. For
		// example, "2" opens the third image.
		possion = Integer.parseInt(pagerPosition);

		mPager = (HackyViewPager) findViewById(R.id.pager);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);

		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator starts at page 1. The listener below is registered before setCurrentItem,
		// so moving to another start page fires onPageSelected and corrects the indicator.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so index 2 of 5 pages shows 3 with a total of 5.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved position from a recreated activity overrides the one from the intent.
		if (savedInstanceState != null) {
			possion = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(possion);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the visible page so onCreate can restore it after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

}
