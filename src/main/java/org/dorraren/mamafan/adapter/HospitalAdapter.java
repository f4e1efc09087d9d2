/*
 * Binds RetEntity items to list_hospital_adapter rows showing a name, a remark, an image and a
 * star rating. Rows are inflated once and reused through a ViewHoder kept in the row's tag. The
 * constructor stores image display options in the inherited options field and reads the picture
 * prefix from MainActivity. Each image address is that prefix plus the item's getImg().
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class HospitalAdapter extends MyBaseAdapter {

	private ArrayList<RetEntity> retss;
	private Activity activity;
	
	private DisplayImageOptions options1;
	private String picture_url;

	public HospitalAdapter(ArrayList<RetEntity> retss, Activity activity) {
		super();
		this.retss = retss;
		this.activity = activity;
		
		// Assigns the inherited options field, which getView passes to ImageLoader. no_pic is
		// shown while loading, for an empty address and on failure.
		options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.no_pic)
		 .showImageForEmptyUri(R.drawable.no_pic)
		 .showImageOnFail(R.drawable.no_pic)
		 .cacheInMemory(true)
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .build();
		
		picture_url = MainActivity.getPicture();
	}

	@Override
	public int getCount() {

		// A null list and an empty list both give 0 rows.
		return retss != null && retss.size() != 0 ? retss.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder viewHoder ;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.list_hospital_adapter, null);
			viewHoder = new ViewHoder();
			viewHoder.iv_item_image = (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHoder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		viewHoder.tv_title.setText(retss.get(position).getName());
		ImageLoader.getInstance().displayImage( picture_url + retss.get(position).getImg(), viewHoder.iv_item_image, options);
		viewHoder.tv_content.setText(retss.get(position).getRemark());
		// The level must be an integer string. Only values from 1 to 5 change the stars; other
		// values leave the children of ll as they were.
		if(retss.get(position).getLevel() != null){
			// 按等级点亮前 num 个星标
			int num = Integer.parseInt(retss.get(position).getLevel());
			if( num > 0 && num < 6 ){
			for( int i = 0 ; i < num ; i ++ )
				viewHoder.ll.getChildAt(i).setEnabled(true);
				// Example: level "3" in a row whose ll has five children enables children 0 to 2
				// and disables children 3 and 4.
				if( viewHoder.ll.getChildCount() - num > 0 ){
					for( int j = num ; j < viewHoder.ll.getChildCount() ; j ++ )
						viewHoder.ll.getChildAt(j).setEnabled(false);
				}
			}
		}
		
		return convertView;
	}

	public static class ViewHoder {
		private ImageView iv_item_image;
		private TextView tv_title;
		private TextView tv_content;
		private LinearLayout ll;
	}
	

}
