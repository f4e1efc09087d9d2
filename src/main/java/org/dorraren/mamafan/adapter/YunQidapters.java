/*
 * Shows a list of RetEntity records as rows with a doctor name, a title, transcoded info text and
 * a remote image. The constructor stores the list and the image URL prefix, and builds the display
 * options. getView recycles rows through a tagged holder and binds them from the record at that
 * position.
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
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class YunQidapters extends MyBaseAdapter {
	private Activity activity;
	/**
	 * Kept as a field rather than a local, but every getView call assigns it before use, so no
	 * row's holder leaks into another row.
	 */
	private ViewHoder viewHoder;
	private ArrayList<RetEntity> doctorVoice;
	private LayoutInflater mInflater;
	private String picture_url;

	public YunQidapters(Activity activity,
			ArrayList<RetEntity> doctorVoice) {
		super();
		this.activity = activity;
		this.doctorVoice = doctorVoice;
		mInflater = LayoutInflater.from(activity);
		// Each image URL is this prefix with getImg appended, e.g. prefix "p/" and img "a.jpg"
		// give "p/a.jpg".
		picture_url = MainActivity.getPicture();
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
		// Returns 0 when the list is null or empty, so the list then draws no rows.
		if (doctorVoice != null && doctorVoice.size() != 0) {
			return doctorVoice.size();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A holder is created only for a freshly inflated row.
			convertView=View.inflate(activity, R.layout.list_locol_voice_adapter, null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHoder.tv_designation=(TextView) convertView.findViewById(R.id.tv_designation);
			convertView.setTag(viewHoder);
		} else {
			// Recycled rows already carry their holder as tag.
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		viewHoder.tv_title.setText(doctorVoice.get(position).doctorName);
		// Unlike the name, the designation view is filled here from getTitle.
		viewHoder.tv_designation.setText(doctorVoice.get(position).getTitle());
		// A null info shows as empty text; other values pass through TranscodingUtils.getUtf_8
		// first.
		String content = doctorVoice.get(position).getInfo()==null?"":TranscodingUtils.getUtf_8(doctorVoice.get(position).getInfo());
		viewHoder.tv_content.setText(content);
		ImageLoader.getInstance().displayImage(
				picture_url+doctorVoice.get(position).getImg(), viewHoder.iv_item_image,options);
		return convertView;
	}

	public static class ViewHoder {
		private ImageView iv_item_image;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_designation;
	}

}
