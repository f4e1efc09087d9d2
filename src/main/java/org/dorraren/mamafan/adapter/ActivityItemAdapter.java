/*
 * Fills a list with activity rows built from RetEntity records, showing the name, the creator, a
 * count, the address, a start/end time line and a picture loaded through Universal Image Loader.
 * Each row is a LinearLayout split into a left pane that fills the row and a right pane whose
 * width is fixed by the constructor. A tap on the right pane is passed to an optional
 * onRightItemClickListener along with the row's position. No tap is reported until
 * setOnRightItemClickListener has been called with a non-null listener.
 */
package org.dorraren.mamafan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;

public class ActivityItemAdapter extends BaseAdapter {

	/**
	 * The constructor stores this list by reference, and getCount and getItem read it directly, so
	 * a null list throws on the first call.
	 */
	private ArrayList<RetEntity> ret;
	private DisplayImageOptions options1;
	/**
	 * These fields are overwritten on every getView call, so they only ever hold the panes of the
	 * row built most recently.
	 */
	private RelativeLayout item_left, item_right;
	private Activity context;
	/**
	 * This is passed straight to LinearLayout.LayoutParams, so it is a width in pixels.
	 */
	private int mRightWidth;

	public ActivityItemAdapter(Activity context, ArrayList<RetEntity> ret,
			int rightWidth) {
		this.context = context;
		this.ret = ret;
		// The no_pic drawable stands in while loading, for an empty URI and on failure, and loaded
		// images are cached in memory and on disk. A corner radius of 0 draws the bitmap with
		// square corners.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return ret.size();
	}

	@Override
	public Object getItem(int position) {
		return ret.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused (hence the ViewHolder lint suppression), so every call
		// inflates and binds a brand-new row.
		final View view = View.inflate(context, R.layout.adapter_activity_item,
				null);

		RetEntity item = ret.get(position);

		String address = item.getAddress();

		String activityName = item.getActivityName();
		String createrName = item.getCreaterName();
		String img_url = item.getImg();
		String startTime = item.getStartTime();
		String endTime = item.getEndTime();
		String sum = item.getSum();

		// The start time feeds three formatting helpers and the end time feeds one. The weekday is
		// computed from the start time after it has been converted to a date string.
		String weekDay = MyDateUtils.getWeekDay(MyDateUtils.getDateToString(startTime));
		String monthday = MyDateUtils.getDateToString2(startTime);
		String start_hh_mm = MyDateUtils.getDateToString3(startTime);
		String end_hh_mm = MyDateUtils.getDateToString3(endTime);

		TextView tv_activity_name = (TextView) view
				.findViewById(R.id.tv_activity_name);
		TextView tv_createrName = (TextView) view
				.findViewById(R.id.tv_createrName);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);

		item_left = (RelativeLayout) view.findViewById(R.id.item_left);
		item_right = (RelativeLayout) view.findViewById(R.id.item_right);
		// 设置每一个item的宽和高
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The left pane fills the row, and the right pane takes mRightWidth while matching the
		// row's height.
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		item_right.setLayoutParams(lp2);

		// position is final and captured here, so each click reports the row the listener was
		// built for, not the row bound most recently.
		item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}

		});
		tv_activity_name.setText(activityName);
		tv_createrName.setText("发起人:" + createrName);

		tv_sum.setText(sum + "人想找人同去");

		tv_address.setText(address);
		// Example: monthday "A", weekDay "B", start "C" and end "D" produce the text "AB  C---D".
		tv_time.setText(monthday + weekDay + "  " + start_hh_mm + "---"
				+ end_hh_mm);
		// The URL is the shared picture prefix with img_url appended; for example, prefix "P/" and
		// img "x.jpg" give "P/x.jpg".
		ImageLoader.getInstance().displayImage(MainActivity.getPicture()
				+ img_url, iv_photo, options1);
		view.setBackgroundResource(R.drawable.listview_selector_grey);
		return view;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * This stays null until set, and while it is null the click handler above does nothing.
	 */
	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
}
