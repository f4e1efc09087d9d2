// Stands in for the InfiniteIndicator library's carousel: a ViewPager of pictures that turns by itself, with a row of dots.
package lib.infiniteIndicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class InfiniteIndicator extends RelativeLayout {
	/**
	 * Only Center_Bottom exists in this stub, so setPosition can only centre the dots along the
	 * bottom; the library's IndicatorPosition also offers other places for the dots, such as
	 * Right_Bottom.
	 */
	public enum IndicatorPosition { Center_Bottom }

	private static final long INTERVAL = 3000;
	private static final int LAPS = 1000;
	private final List<Page> pages = new ArrayList<Page>();
	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UILoader loader;
	private final Runnable turn = new Runnable() {
		public void run() {
			if (pages.size() > 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
			handler.postDelayed(this, INTERVAL);
		}
	};

	public InfiniteIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.size() > 1 ? pages.size() * LAPS : pages.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				final int index = position % pages.size();
				final Page page = pages.get(index);
				ImageView view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (loader != null) loader.load(view, page.res);
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (page.onPageClickListener != null) page.onPageClickListener.onPageClick(index, page);
					}
				});
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				markDot(position % pages.size());
			}
		});
	}

	public void setImageLoader(UILoader loader) {
		this.loader = loader;
	}

	public void addPages(List<Page> more) {
		pages.addAll(more);
		dots.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = lp.rightMargin = dp(3);
			dots.addView(dot, lp);
		}
		pager.getAdapter().notifyDataSetChanged();
		pager.setCurrentItem(pages.size() > 1 ? pages.size() * LAPS / 2 : 0, false);
		markDot(0);
	}

	public void setPosition(IndicatorPosition position) {
		LayoutParams lp = (LayoutParams) dots.getLayoutParams();
		switch (position) {
		case Center_Bottom:
			lp.addRule(CENTER_HORIZONTAL);
			break;
		}
		dots.setLayoutParams(lp);
	}

	public void start() {
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(turn);
	}

	private void markDot(int selected) {
		for (int i = 0; i < dots.getChildCount(); i++)
			((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
