package org.dorraren.mamafan.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;

/**
 * 自动轮播的ViewPager：每ROLL_DELAY毫秒翻到下一页，翻页时更新指示点和标题，点击页面回调位置
 */
public class RollViewPager extends ViewPager {

	private static final int ROLL_DELAY = 3000;

	private List<View> dotLists;
	private OnPagerClickListener onPagerClickListener;
	private List<String> titleLists;
	private TextView top_news_title;
	private List<View> pages = new ArrayList<View>();
	protected int dotFocusId = R.drawable.dot_focus;
	protected int dotNormalId = R.drawable.dot_normal;
	private final Handler handler = new Handler();
	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, List<View> dotLists, OnPagerClickListener onPagerClickListener) {
		super(context);
		this.dotLists = dotLists;
		this.onPagerClickListener = onPagerClickListener;
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setTitle(List<String> titleLists, TextView top_news_title) {
		this.titleLists = titleLists;
		this.top_news_title = top_news_title;
	}

	public void setImage(List<String> imageLists) {
		for (String url : imageLists) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(url, imageView);
			addPage(imageView);
		}
	}

	protected void addPage(View page) {
		final int position = pages.size();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPagerClickListener != null) {
					onPagerClickListener.onPagerClickListener(position);
				}
			}
		});
		pages.add(page);
	}

	private void showPage(int position) {
		for (int i = 0; dotLists != null && i < dotLists.size(); i++) {
			dotLists.get(i).setBackgroundResource(i == position ? dotFocusId : dotNormalId);
		}
		if (top_news_title != null && titleLists != null && position < titleLists.size()) {
			top_news_title.setText(titleLists.get(position));
		}
	}

	/**
	 * 装上页面并开始轮播
	 */
	public void start() {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		showPage(0);
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	public interface OnPagerClickListener {
		void onPagerClickListener(int position);
	}
}
