/*
 * Shows a list of course entries, each row with a title, a description, a picture, a marker shown
 * according to payState, and a music or video icon. getView reuses rows through a ViewHolder
 * stored in the row's tag and binds the entry at the given position; getItem returns null, so rows
 * are not exposed as items.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.DeliveryCourseEntity;

public class CourseAdapter extends BaseAdapter {

	/**
	 * Entries shown; a null list counts as zero rows.
	 */
	private List<DeliveryCourseEntity.Ret> rets;
	private ViewHolder viewHolder;
	private Activity context;
	private DisplayImageOptions options;

	public CourseAdapter(List<DeliveryCourseEntity.Ret> rets, Activity context) {
		this.rets = rets;
		this.context = context;
		// Images show the no_pic drawable while loading, for empty URIs and on failure, and are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return rets == null ? 0 : rets.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is created on each call but kept only for a newly inflated row; a reused
		// row replaces it with the holder from its tag.
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_deliver_course_item, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.iv_course_music = (ImageView)convertView.findViewById(R.id.iv_course_music);
			viewHolder.iv_course_video = (ImageView)convertView.findViewById(R.id.iv_course_video);
			viewHolder.tv_ispay = (TextView) convertView
					.findViewById(R.id.tv_ispay);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_title.setText(rets.get(position).name);
		// imageloader的图片显示
		String picture_url = MainActivity.getPicture() + rets.get(position).listImg;
		ImageLoader.getInstance().displayImage(picture_url,
				viewHolder.iv_image, options);

		viewHolder.tv_message.setText(rets.get(position).nameInfo);
		// A payState of "0" hides the marker with INVISIBLE, which keeps its space in the layout;
		// any other value shows it.
		if (rets.get(position).payState.equals("0")) {
			viewHolder.tv_ispay.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.tv_ispay.setVisibility(View.VISIBLE);
		}
		// A lessonType of "1" shows the music icon and hides the video one; any other non-null
		// value does the reverse.
		if(rets.get(position).lessonType !=null){
			if(rets.get(position).lessonType.equals("1")){
				viewHolder.iv_course_music.setVisibility(View.VISIBLE);
				viewHolder.iv_course_video.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.iv_course_music.setVisibility(View.INVISIBLE);
				viewHolder.iv_course_video.setVisibility(View.VISIBLE);
			}
		}
				
		return convertView;
	}

	/**
	 * Holds a row's child views so that recycled rows skip the lookups.
	 */
	public static class ViewHolder {
		public ImageView iv_image;
		public TextView tv_title;
		public TextView tv_message;
		public TextView tv_ispay;
		public ImageView iv_course_music,iv_course_video;

	}

}
