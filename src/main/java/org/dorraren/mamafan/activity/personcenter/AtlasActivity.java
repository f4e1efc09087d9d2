/*
 * Shows a set of pictures passed in through the Intent as a rolling pager, with a caption and one
 * indicator dot per picture. The stap extra decides which of two serialized lists is read: value 1
 * selects the ImgList1 entries, anything else the ImgList entries. init turns the chosen list into
 * parallel lists of captions and full image URLs and builds the dots through initDot. It then
 * hands all three to RollViewPager, which is started and placed into the container.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.widget.RollViewPager;

/**
 * 图集
 * 
 */
public class AtlasActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout top_news_viewpager;
	private LinearLayout dots_ll;
	private ImageButton ib_back;
	private TextView top_news_title;
	private ArrayList<View> dotLists;
	private TextView tv_step;// 图集的组别
	private ArrayList<String> titleLists;
	private ArrayList<String> imageLists;
	private String step;
	/**
	 * Pictures shown when stap is anything other than 1.
	 */
	private List<Muse.ResourceList> ImgList;
	/**
	 * Pictures shown when stap equals 1.
	 */
	private List<Muse.ResuorceInfos> imgList1;
	private String stap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atlas);
		Intent intent = getIntent();
		// 取出传递过来的图集
		ImgList = (List<Muse.ResourceList>) getIntent().getSerializableExtra(
				"ImgList");
		// 取出每个属于哪个step
		step = intent.getStringExtra("step");
		// Selects the picture source; a null value counts as not 1.
		stap = intent.getStringExtra("stap");

		imgList1 = (List<Muse.ResuorceInfos>) getIntent().getSerializableExtra(
				"ImgList1");
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		top_news_viewpager = (LinearLayout) findViewById(R.id.top_news_viewpager);
		top_news_title = (TextView) findViewById(R.id.top_news_title);
		dots_ll = (LinearLayout) findViewById(R.id.dots_ll);
		tv_step = (TextView) findViewById(R.id.tv_step);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		// stap值为1时使用imgList1的图集
		if (stap != null && stap.equals("1")) {
			// The dots are built from the same list's size, so dots, captions and URLs each have
			// one entry per picture, in list order.
			initDot(imgList1.size());
			titleLists = new ArrayList<String>();
			imageLists = new ArrayList<String>();
			tv_step.setText(step);
			for (Muse.ResuorceInfos Img : imgList1) {
				titleLists.add(Img.displayName);
				// Each URL is the picture prefix from MainActivity followed by the resource path.
				imageLists.add(MainActivity.getPicture() + Img.resourceUrl);
			}
		} else {
			initDot(ImgList.size());
			titleLists = new ArrayList<String>();
			imageLists = new ArrayList<String>();
			tv_step.setText(step);
			for (Muse.ResourceList Img : ImgList) {
				titleLists.add(Img.displayName);
				imageLists.add(MainActivity.getPicture() + Img.resourceUrl);
			}
		}
		// The click listener is empty, so tapping a page does nothing.
		RollViewPager rollViewPager = new RollViewPager(
				AtlasActivity.this, dotLists,
				new RollViewPager.OnPagerClickListener() {
					@Override
					public void onPagerClickListener(int poistion) {
					}
				});
		rollViewPager.setTitle(titleLists, top_news_title);
		rollViewPager.setImage(imageLists);
		rollViewPager.start();
		// The container is cleared first so it holds only this pager.
		top_news_viewpager.removeAllViews();
		top_news_viewpager.addView(rollViewPager);
	}

	/**
	 * Rebuilds the indicator: it clears the old dots, then adds size views of 6 by 6 pixels with
	 * 5-pixel side margins. With size 3, dot 0 gets dot_focus and dots 1 and 2 get dot_normal.
	 * dotLists keeps them in order for the pager.
	 */
	private void initDot(int size) {
		dotLists = new ArrayList<View>();
		// 移除所有子view,为重新绘制准备
		dots_ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(6,
					6);
			params.setMargins(5, 0, 5, 0);
			View m = new View(context);
			m.setLayoutParams(params);
			if (i == 0) {
				m.setBackgroundResource(R.drawable.dot_focus);
			} else {
				m.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(m);
			dots_ll.addView(m);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}

	}
}
