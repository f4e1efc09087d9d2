/*
 * Shows courses in a RecyclerView, each as a generated vertical item with a square image and a
 * single-line name. Images load through ImageLoader from a prefix plus the course's image path.
 * Taps are reported to the listener set by setOnItemClickLitener.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.domain.IndexEntity;

/**
 * 首页横向课程列表：每项一张图片和课程名，点击回调位置
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

	private Activity activity;
	private ArrayList<IndexEntity.Course> courses;
	private OnItemClickLitener mOnItemClickLitener;

	public RecyclerAdapter(Activity activity, ArrayList<IndexEntity.Course> courses) {
		this.activity = activity;
		this.courses = courses;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The item is sized as 90dp in pixels, for example 180px at density 2.0. The same value
		// sets the square image and the name's width.
		int size = (int) (90 * activity.getResources().getDisplayMetrics().density);
		LinearLayout item = new LinearLayout(activity);
		item.setOrientation(LinearLayout.VERTICAL);
		// Side padding is a twelfth of the size, so 180 / 12 = 15px on each side at density 2.0.
		// The integer division drops any fraction.
		item.setPadding(size / 12, 0, size / 12, 0);
		ImageView img = new ImageView(activity);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(img, new LinearLayout.LayoutParams(size, size));
		TextView txt = new TextView(activity);
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(Color.parseColor("#333333"));
		txt.setSingleLine(true);
		item.addView(txt, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewHolder holder = new ViewHolder(item);
		holder.mImg = img;
		holder.mTxt = txt;
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		IndexEntity.Course course = courses.get(position);
		holder.mTxt.setText(course.name);
		// The URL is the prefix from MainActivity.getPicture with course.img appended directly, so
		// the prefix must end the way the paths expect.
		ImageLoader.getInstance().displayImage(MainActivity.getPicture() + course.img, holder.mImg);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					// The position is read when the tap happens, not at bind time, so it stays
					// right after items move. If no listener is set, taps are ignored.
					mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items, so the RecyclerView shows nothing instead of failing.
		return courses == null ? 0 : courses.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView mImg;
		TextView mTxt;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
