/*
 * Binds each RetEntity of a note list to a row showing a rounded thumbnail, title, author name,
 * week label, count and formatted creation time. Thumbnail URLs are the pic_url given to the
 * constructor joined to each entry's img value, and they are loaded through the shared ImageLoader
 * instance. Row views are reused through a ViewHolder stored in each row's tag.
 */
package org.dorraren.mamafan.activity.personcenter;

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

public class MinNoteAdapter extends BaseAdapter {
	
	private Activity context;
	private ArrayList<RetEntity> ret;
	private String image_url;
	private ViewHolder viewHolder;
	private RetEntity minNote;
	private DisplayImageOptions options;
	private String pic_url;
	
	public MinNoteAdapter(Activity ct,ArrayList<RetEntity> ret,String pic_url){
		this.context = ct;
		this.ret = ret;
		this.pic_url = pic_url;
		// Thumbnails show no_picture while loading, for an empty URI and on failure. They are
		// cached in memory and on disk and drawn with a corner radius of 50 pixels.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture)
		.showImageForEmptyUri(R.drawable.no_picture)
		.showImageOnFail(R.drawable.no_picture)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(50)).build();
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// For recycled rows this new holder is discarded in favour of the one stored in the tag.
		viewHolder = new ViewHolder();
		minNote = ret.get(position);
		// getCreateTime must parse as epoch milliseconds; a non-numeric value makes getView throw
		// NumberFormatException.
		Date date = new Date(Long.parseLong(minNote.getCreateTime()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate = sdf.format(date);
	    
		if(convertView==null){
			convertView = View.inflate(context,R.layout.adapter_min_note,null);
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
		// The week number is wrapped in a fixed prefix and suffix, so week 12 shows as 孕12周.
		viewHolder.tv_week.setText("孕"+minNote.getWeek()+"周");
		viewHolder.tv_title.setText(minNote.getCardTitle());
	
		image_url = minNote.getImg();
	    // pic_url and img are joined with no separator, so pic_url must end exactly where the img
	    // path begins.
	    ImageLoader.getInstance().displayImage((pic_url+image_url), viewHolder.iv_photo,
				options);
		// Odd positions get the plain selector and even ones the grey selector. The background is
		// set on every bind, so recycled rows keep the pattern.
		if(position%2!=0){
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}
		else {
			convertView.setBackgroundResource(R.drawable.listview_selector_grey);
		}
		
		return convertView;
	}
	public final class ViewHolder{
		private TextView tv_title;
		private TextView tv_creat_time;
		private ImageView iv_photo;
		private TextView tv_creatname;
		private TextView tv_week;
		private TextView tv_num;
		
	}

}
