/*
 * Shows each RetEntity's path as an image in an adapter_image_view row, inflating a new row on
 * every getView call. The image address is the inherited picture prefix plus the path. It is
 * loaded with display options that the constructor stores in the inherited options field.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class ImageViewAdapter extends MyBaseAdapter {
	private Context mContext;
	private ArrayList<RetEntity> attachments;
	private LayoutInflater inflater;
	
	public ImageViewAdapter(Context context , ArrayList<RetEntity> attachments) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.attachments = attachments;
		// no_pic covers loading, empty addresses and failures, and radius 0 in
		// RoundedBitmapDisplayer leaves the corners square.
		options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.no_pic)
		 .showImageForEmptyUri(R.drawable.no_pic)
		 .showImageOnFail(R.drawable.no_pic)
		 .cacheInMemory(true)
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .displayer(new RoundedBitmapDisplayer(0))
		 .build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return  attachments == null ? 0 : attachments.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_image_view, null);
		RetEntity ret = attachments.get(position);
		String img = ret.path;
		ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img); 
		ImageLoader.getInstance().displayImage( picture + img , iv_img, options);
		
		return view;
	}
}
