/*
 * Backs a list of notes in which each row has a left content area and a fixed-width right area
 * that reports clicks to a registered listener. getView reuses recycled rows through a ViewHolder
 * tagged on the view, formats the creation time, fills title, author, count and week, and loads a
 * rounded image from the picture prefix given to the constructor. Row backgrounds alternate. The
 * left and right areas are resized on every bind, and right-area clicks go to the
 * onRightItemClickListener set through setOnRightItemClickListener.
 */
package org.dorraren.mamafan.adapter;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class NewMinNoteAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<RetEntity> ret;
	private RetEntity minNote;
	private String image_url;
	private String pic_url;
	private DisplayImageOptions options;
	private ViewHolder viewHolder;
	private RelativeLayout item_left;
	/**
	 * Width in pixels applied to the right area of every row.
	 */
	private int mRightWidth;
	private RelativeLayout item_right;

	public NewMinNoteAdapter(Activity context, ArrayList<RetEntity> ret,
			String picture, int rightWidth) {
		this.context = context;
		this.ret = ret;
		pic_url = picture;// url+目录
		mRightWidth = rightWidth;
		// no_picture shows while loading, for an empty path and on failure. The radius of 50
		// rounds the corners, and images cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.build();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This holder is used only when a new row is inflated. A recycled row replaces it with the
		// holder stored in its tag.
		viewHolder = new ViewHolder();
		minNote = ret.get(position);
		String creatTime = minNote.getCreateTime();// 创建时间
		// createTime must be epoch milliseconds as a decimal string, or Long.parseLong throws
		// NumberFormatException. The date is formatted in the device's default time zone.
		Date date = new Date(Long.parseLong(creatTime));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(date);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_min_note, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			viewHolder.tv_creatname = (TextView) convertView
					.findViewById(R.id.tv_creatname);
			viewHolder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_week);
			viewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			viewHolder.tv_creat_time = (TextView) convertView
					.findViewById(R.id.tv_creat_time);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_creat_time.setText(format);
		viewHolder.tv_creatname.setText(minNote.getCarduserName());
		viewHolder.tv_num.setText(minNote.getCount());
		viewHolder.tv_week.setText("孕" + minNote.getWeek() + "周");
		viewHolder.tv_title.setText(minNote.getCardTitle());
		image_url = minNote.getImg();
		// 用图片加载工具类为条目中图片加载
		ImageLoader.getInstance().displayImage(pic_url + image_url,
				viewHolder.iv_photo, options);
		// 给listview的偶数行置灰处理
		if (position % 2 != 0) {
			// Odd positions get the plain selector, while position 0 and the other even positions
			// take the grey one.
			convertView.setBackgroundResource(R.drawable.listview_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}

		item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
		item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

		// The left area fills the row while the right area is fixed at mRightWidth, so with a
		// rightWidth of 200 the right area is 200 pixels wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, ViewGroup.LayoutParams.FILL_PARENT);
		item_right.setLayoutParams(lp2);
		item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mListener is read at click time, so a listener set after binding still receives
				// clicks, and until one is set clicks do nothing. position is the final parameter
				// captured for this row.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);

				}
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		private ImageView iv_photo;
		private TextView tv_title;
		private TextView tv_num;
		private TextView tv_week;
		private TextView tv_creatname;
		private TextView tv_creat_time;

	}

	private NewMinNoteAdapter.onRightItemClickListener mListener = null;

	// 右侧区域的点击监听接口
	public interface onRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(
			NewMinNoteAdapter.onRightItemClickListener listener) {
		mListener = listener;
	}

}
