/*
 * Binds BeiYunEntity.Lessons to list_course_adapter rows showing a title, a description, a
 * thumbnail, a media-type icon and a paid-status icon. A row is inflated once and its views kept
 * in a ViewHoder stored as the row's tag. Every bind sets the visibility of all three icons in
 * each branch, so a recycled row does not keep another lesson's icons. Images load from the
 * MainActivity picture prefix plus each lesson's listImg.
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

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.BeiYunEntity;

public class ListBeiYunAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * One options instance per adapter: no_pic stands in while loading, for an empty address and
	 * on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_pic)
			.showImageForEmptyUri(R.drawable.no_pic)
			.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	private ArrayList<BeiYunEntity.Lessons> lessons;
	private String picture_url;

	public ListBeiYunAdapter(Activity context,
			ArrayList<BeiYunEntity.Lessons> lessons) {
		this.context = context;
		this.lessons = lessons;
		picture_url = MainActivity.getPicture();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return lessons == null ? 0 : lessons.size();
	}

	@Override
	public Object getItem(int position) {
		return lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_course_adapter, null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHoder.iv_charge = (ImageView) convertView.findViewById(R.id.iv_charge);
			viewHoder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
			viewHoder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			viewHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		viewHoder.tv_title.setText(lessons.get(position).name);
		viewHoder.tv_content.setText(lessons.get(position).nameInfo);
		
		// lessonType "1" shows only the voice icon, "2" shows only the video icon, and any other
		// value hides both. lessonType must be non-null because equals is called on it.
		if( lessons.get(position).lessonType.equals("1")) {
			viewHoder.iv_video.setVisibility(View.GONE);
			viewHoder.iv_voice.setVisibility(View.VISIBLE);
		}else if( lessons.get(position).lessonType.equals("2") ){
			viewHoder.iv_video.setVisibility(View.VISIBLE);
			viewHoder.iv_voice.setVisibility(View.GONE);
		}else{
			viewHoder.iv_video.setVisibility(View.GONE);
			viewHoder.iv_voice.setVisibility(View.GONE);
		}
		// payState "1" shows the charge icon and any other value hides it. Like lessonType, it
		// must be non-null.
		if( lessons.get(position).payState.equals("1") ){
		 viewHoder.iv_charge.setVisibility(View.VISIBLE);
		}else {
			viewHoder.iv_charge.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage( picture_url + lessons.get(position).listImg,
				         viewHoder.iv_item_image, options);

		return convertView;
	}

	/**
	 * Caches the six child views of a row, so findViewById runs only when the row is first
	 * inflated.
	 */
	public static class ViewHoder {
		private ImageView iv_item_image;   // 图片
		private ImageView iv_charge;       // 是否收费
		private ImageView iv_video;        // 视频
		private ImageView iv_voice;        // 音频
		private TextView tv_title;         // 标题
		private TextView tv_content;       // 内容
	}
}
