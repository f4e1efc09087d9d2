/*
 * Turns a list of advertisement entries into list rows, each showing a name, a transcoded info
 * text and a remote image. The constructor reads the image URL prefix and builds the image-loading
 * options once. getView reuses recycled rows through a holder kept in each row's tag, then fills
 * it from the entry at the requested position.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.YunQiIndexEntity;
import org.dorraren.mamafan.utils.TranscodingUtils;

/**
 * 
 * 广告
 *
 */
public class YunQiNewdapters extends MyBaseAdapter {
	private Activity activity;
	private ArrayList<YunQiIndexEntity.Advertisement> knowledge;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private String picture_url;

	public YunQiNewdapters(Activity activity,
			ArrayList<YunQiIndexEntity.Advertisement> knowledge) {
		super();
		this.activity = activity;
		this.knowledge = knowledge;
		mInflater = LayoutInflater.from(activity);
		// The prefix is read only here, so each image URL is this value followed directly by the
		// entry's img, with no separator added.
		picture_url = MainActivity.getPicture();
		 // These options are shared by every row: no_pic shows while loading, for an empty URI and
		 // on failure, and images are cached in memory and on disk.
		 options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.no_pic) // 设置图片在下载期间显示的图片  
		    .showImageForEmptyUri(R.drawable.no_pic)// 设置图片Uri为空或是错误的时候显示的图片  
		    .showImageOnFail(R.drawable.no_pic) // 设置图片加载/解码过程中错误时候显示的图片  
		    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中  
		    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中  
		    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）  
		    .build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		if (knowledge != null && knowledge.size() != 0) {
			return knowledge.size();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		// Inflation and child lookup happen only when no recycled view is passed in; afterwards
		// the tagged holder stands in for the findViewById calls.
		if (convertView == null) {
			convertView=View.inflate(activity, R.layout.list_locol_voice_adapter, null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHoder.tv_designation=(TextView) convertView.findViewById(R.id.tv_designation);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		viewHoder.tv_title.setText(knowledge.get(position).name);
		// A null info becomes an empty string; any other info goes through
		// TranscodingUtils.getUtf_8 before display.
		String content = knowledge.get(position).info==null?"": TranscodingUtils.getUtf_8(knowledge.get(position).info);
		viewHoder.tv_content.setText(content);
		ImageLoader.getInstance().displayImage(
				picture_url  +knowledge.get(position).img, viewHoder.iv_item_image,options);
		return convertView;
	}
	
	
	public static class ViewHoder {

		private ImageView iv_item_image;

		private TextView tv_title;

		private TextView tv_content;
		
		private TextView tv_designation;
	}

}
