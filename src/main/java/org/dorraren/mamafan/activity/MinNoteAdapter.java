/*
 * Turns a list of RetEntity records into rows showing a title, an author name, a week label, a
 * count, a formatted creation time and a rounded thumbnail. Rows are recycled through convertView,
 * with a ViewHolder stored as its tag, and they alternate between two background drawables.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * @Description: 我收藏的帖子
 */
public class MinNoteAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<RetEntity> ret;
	/**
	 * minNote and viewHolder only hold the row currently being built inside getView; values left
	 * over from earlier calls are not used.
	 */
	private RetEntity minNote;
	private String image_url;
	private ViewHolder viewHolder ;
	private DisplayImageOptions options;
	private String pic_url ;

	public MinNoteAdapter(Activity context, ArrayList<RetEntity> ret, String pic_url){
		this.context = context;
		this.ret = ret;
		this.pic_url = pic_url;
		// no_picture is shown while an image loads, for an empty URI and on error, and
		// RoundedBitmapDisplayer(50) rounds the corners with a radius of 50 pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_picture)
				.showImageForEmptyUri(R.drawable.no_picture).showImageOnFail(R.drawable.no_picture)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but it is replaced by the stored tag when a view is
		// reused.
		viewHolder = new ViewHolder();
		minNote = ret.get(position);
		// createTime must be a decimal string of milliseconds since the epoch; a non-numeric value
		// makes parseLong throw.
		Date date = new Date(Long.parseLong(minNote.getCreateTime())) ;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate = sdf.format(date);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_min_note, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.tv_creatname = (TextView) convertView.findViewById(R.id.tv_creatname);
			viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_creat_time = (TextView) convertView.findViewById(R.id.tv_creat_time);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_creat_time.setText(formatDate);
		viewHolder.tv_creatname.setText(minNote.getCarduserName());
		viewHolder.tv_num.setText(minNote.getCount());
		// The label wraps the week number, so week 12 gives 孕12周.
		viewHolder.tv_week.setText("孕"+minNote.getWeek()+"周");
		viewHolder.tv_title.setText(minNote.getCardTitle());
		image_url  = minNote.getImg();
		// pic_url is a base prefix, and getImg supplies the path appended to it.
		ImageLoader.getInstance().displayImage(pic_url+image_url, viewHolder.iv_photo, options);
		
		//改变item背景色
		if (position%2 != 0) {
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}else {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		
		return convertView;
	}
	
	public final class ViewHolder {
		private TextView tv_title  , tv_creat_time ,  tv_creatname , tv_week  , tv_num; 
		private ImageView iv_photo ;
	}

}
