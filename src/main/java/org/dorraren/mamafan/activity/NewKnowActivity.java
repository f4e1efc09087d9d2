/*
 * Shows a two-tab screen: a ViewPager gets its pages from the inner FragmentPagerAdapter, and a
 * TabPageIndicator bound to that pager draws the tab strip from the adapter's titles. Both the
 * on-screen back button and the hardware back key go through finis, which reports result code 30
 * to the caller before closing.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.viewpagerindicator.TabPageIndicator;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;

public class NewKnowActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton ib_back;
	private TabPageIndicator indicator;
	private ViewPager pager;

	/**
	 * The length of this array sets the page count, and its entries are the tab titles, so adding
	 * an entry adds a tab.
	 */
	private static final String[] CONTENT = new String[] { "每日知识", "知识库"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newkonw);
		LayoutInflater.from(this).cloneInContext(
				new ContextThemeWrapper(this, R.style.PageIndicatorDefaults));
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter is attached to the pager before the indicator is bound, because the
		// indicator reads its titles and page count from the pager's adapter.
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finis();
			break;

		default:
			break;
		}
	}
	/**
	 * 设置结果码30后关闭页面，返回键同样调用此方法
	 */
	private void finis() {
		Intent intent=new Intent(this,MainActivity.class);
		setResult(30);
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key and returning true stops the default back handling, which would
		// close the screen without setting result code 30.
		if (keyCode == KeyEvent.KEYCODE_BACK  ) {
			finis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	class GoogleMusicAdapter extends FragmentPagerAdapter  {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Positions 0 and 1 map to the two fixed fragments. Any other position would fall
			// through to TestFragment, but getCount returns 2, so only 0 and 1 are ever requested.
			return position==0?EveryDayInKnowledgeFragment.newInstance()
					:position==1?KnowStorInKnowledgeFragment.newInstance()
					:TestFragment.newInstance(CONTENT[position % CONTENT.length]);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range for any position, e.g. position 3 gives
			// CONTENT[1]. Han characters have no case, so toUpperCase leaves these titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
