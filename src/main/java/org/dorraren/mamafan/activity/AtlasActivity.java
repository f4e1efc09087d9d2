/*
 * Shows a gallery of images passed in the intent as a serializable list, with a step label. init
 * builds one indicator dot per image, then collects each image's title and full URL. It hands
 * dots, titles and URLs to an auto-started RollViewPager that replaces the container's contents.
 */
package org.dorraren.mamafan.activity;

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
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.widget.RollViewPager;

/**
 * 图集界面
 */
public class AtlasActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout top_news_viewpager;
	private TextView top_news_title;
	private ArrayList<View> dotLists;
	private ArrayList<String> titleLists;
	private ArrayList<String> imageLists;
	private LinearLayout dots_ll;
	private List<Muse.ResourceList> ImgList;
	private String step;// 资源分类
	private TextView tv_step;
	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atlas);
		Intent intent = getIntent();
		// The list must be present; its size sets both the dot count and the number of pages.
		ImgList = (List<Muse.ResourceList>) getIntent().getSerializableExtra(
				"ImgList");
		step = intent.getStringExtra("step");
		init();
	}

	//实例化
	private void init() {
		top_news_viewpager = (LinearLayout) findViewById(R.id.top_news_viewpager);
		top_news_title = (TextView) findViewById(R.id.top_news_title);
		dots_ll = (LinearLayout) findViewById(R.id.dots_ll);
		tv_step = (TextView) findViewById(R.id.tv_step);
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		// Must run before the RollViewPager is built, since the pager receives dotLists.
		initDot(ImgList.size());// 清除所有的点并重新计算所有的点
		titleLists = new ArrayList<String>();
		imageLists = new ArrayList<String>();
		tv_step.setText(step);
		for (Muse.ResourceList Img : ImgList) {
			titleLists.add(Img.displayName);
			// The URL is the picture base from MainActivity followed by the resource's relative
			// path.
			String url = MainActivity.getPicture() + Img.resourceUrl;
			imageLists.add(url);
		}
		RollViewPager rollViewPager = new RollViewPager(this, dotLists,
				new RollViewPager.OnPagerClickListener() {
					@Override
					public void onPagerClickListener(int position) {

					}
				});
		rollViewPager.setTitle(titleLists, top_news_title);
		rollViewPager.setImage(imageLists);
		rollViewPager.start();
		// Clearing first keeps a single pager in the container.
		top_news_viewpager.removeAllViews();
		top_news_viewpager.addView(rollViewPager);
	}

	private void initDot(int size) {
		dotLists = new ArrayList<View>();
		dots_ll.removeAllViews();// 移除所有的点
		for (int i = 0; i < size; i++) {
			// Sizes here are pixels: each dot is 6 wide with 5 on each side, so three images take
			// 3 × 16 = 48 px of width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(6, 6);
			params.setMargins(5, 0, 5, 0);
			View view = new View(context);
			view.setLayoutParams(params);
			// The first dot starts focused, matching the first page.
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focus);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(view);
			dots_ll.addView(view); // 添加一个点
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_back:
				 finish();
				break;
		}
	}
}
